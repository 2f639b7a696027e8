/*
 * Handles the clock widget play button: each tap calls recordVisit on the PromoActivity given at
 * construction.
 */
package syvavo.thor2wp.market;

import android.view.View;

class ClockWidgetListenListener
implements View.OnClickListener
{
    private final PromoActivity activity;
    final ClockAppWidgetFragment owner;

    ClockWidgetListenListener(ClockAppWidgetFragment fragment, PromoActivity act) {
        owner = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.recordVisit();
    }
}
