/*
 * A promo page for the Spiderman 2 upsell. It inflates its layout through PromoFragment, starts a
 * pulse animation on the link button and wires that button to Spiderman2UpsellClickListener.
 */
package syvavo.thor2wp.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.thor2wp.R;

public class Spiderman2UpsellFragment
        extends PromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_spiderman2_layout;
    }

    @Override
    protected void initViews(View rootView) {
        // Runs the base setup first, so the settings button gets its listener if the layout has
        // one.
        super.initViews(rootView);

        final PromoActivity activity = (PromoActivity) this.getActivity();
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        ImageView linkButton = (ImageView) rootView.findViewById(R.id.goto_spiderman2_url);
        linkButton.startAnimation(pulse);
        linkButton.setOnClickListener(new Spiderman2UpsellClickListener(this, activity));
    }
}
