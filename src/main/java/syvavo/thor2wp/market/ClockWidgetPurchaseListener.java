/*
 * Handles the clock widget purchase button. It calls the activity's startPurchase with the string
 * thor_widget_clock, then logs the click through the tracking call.
 */
package syvavo.thor2wp.market;

import android.view.View;

class ClockWidgetPurchaseListener
implements View.OnClickListener
{
    private final PromoActivity activity;
    final ClockAppWidgetFragment owner;

    ClockWidgetPurchaseListener(ClockAppWidgetFragment fragment, PromoActivity act) {
        owner = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.startPurchase("thor_widget_clock");
        this.activity.trackInteraction("Click Purchase Button", "click purchase clock widget");
    }
}
