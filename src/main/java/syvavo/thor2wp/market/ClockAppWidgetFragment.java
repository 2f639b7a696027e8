/*
 * A promo page for the clock widget with two buttons. The play button calls the activity's
 * recordVisit. The purchase button pulses and starts a purchase through
 * ClockWidgetPurchaseListener.
 */
package syvavo.thor2wp.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.thor2wp.R;

public class ClockAppWidgetFragment
        extends PromoFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.promo_clockappwidget_layout;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        // The cast assumes the host is a PromoActivity; any other host throws ClassCastException.
        PromoActivity activity = (PromoActivity) this.getActivity();

        ImageView playButton = (ImageView) rootView.findViewById(R.id.promo_clock_widget_listen);
        ImageView purchaseClockWidgetButton = (ImageView) rootView.findViewById(R.id.purchase_clock_widget);

        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        // Both listeners get this activity at construction and keep using it on every later tap.
        playButton.setOnClickListener(new ClockWidgetListenListener(this, activity));
        purchaseClockWidgetButton.startAnimation(pulse);
        purchaseClockWidgetButton.setOnClickListener(new ClockWidgetPurchaseListener(this, activity));
    }
}
