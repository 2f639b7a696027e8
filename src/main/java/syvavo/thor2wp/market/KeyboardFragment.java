/*
 * A promo page for the keyboard. After the base setup, it pulses the purchase button and attaches
 * KeyboardPurchaseListener.
 */
package syvavo.thor2wp.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.thor2wp.R;

public class KeyboardFragment
        extends PromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_keyboard_layout;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // Here the activity is used only to load the animation; the listener below receives just
        // the fragment.
        final PromoActivity activity = (PromoActivity) this.getActivity();
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        ImageView purchaseKeyboard = (ImageView) rootView.findViewById(R.id.purchase_keyboard);
        purchaseKeyboard.startAnimation(pulse);
        purchaseKeyboard.setOnClickListener(new KeyboardPurchaseListener(this));
    }
}
