/*
 * A promo page for the sticker widget. After the base setup it pulses the purchase button and
 * wires it to StickerWidgetPurchaseListener.
 */
package syvavo.thor2wp.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.thor2wp.R;

public class StickerAppWidgetFragment
        extends PromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_stickerappwidget_layout;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // The cast assumes the host is a PromoActivity; any other host throws ClassCastException
        // before any button is wired.
        final PromoActivity activity = (PromoActivity) this.getActivity();
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        ImageView purchaseStickerWidgetButton = (ImageView) rootView.findViewById(R.id.purchase_sticker_widget);
        purchaseStickerWidgetButton.startAnimation(pulse);
        purchaseStickerWidgetButton.setOnClickListener(new StickerWidgetPurchaseListener(this, activity));
    }
}
