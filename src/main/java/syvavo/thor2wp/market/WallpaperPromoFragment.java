/*
 * Uses the wallpaper page layout and makes its button pulse and start the wallpaper purchase when
 * tapped.
 */
package syvavo.thor2wp.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.thor2wp.R;

/**
 * Promo page with a pulsing button that starts the wallpaper purchase.
 */
public class WallpaperPromoFragment
        extends PromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_wallpaper_layout;
    }

    @Override
    protected void initViews(View rootView) {
        // The base setup runs first, before this page adds its own button behaviour.
        super.initViews(rootView);

        // The cast needs the fragment to be attached to a PromoActivity; the animation is loaded
        // against that activity.
        final PromoActivity activity = (PromoActivity) this.getActivity();
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        ImageView purchaseButton = (ImageView) rootView.findViewById(R.id.purchase_wallpaper);
        purchaseButton.startAnimation(pulse);
        // The listener keeps the activity found now rather than looking it up at click time.
        purchaseButton.setOnClickListener(new WallpaperPurchaseListener(this, activity));
    }
}
