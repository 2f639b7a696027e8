/*
 * Starts the purchase of thor_unlock_all, the same id as PurchaseState.UNLOCK_ALL, then logs the
 * click.
 */
package syvavo.thor2wp.market;

import android.view.View;

/**
 * Starts the purchase of the unlock all product id.
 */
class UnlockAllPurchaseListener
implements View.OnClickListener
{
    private final PromoActivity activity;
    final UnlockAllPromoFragment owner;

    UnlockAllPurchaseListener(UnlockAllPromoFragment fragment, PromoActivity act) {
        owner = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // The purchase starts before the click is logged; its result arrives later in
        // PromoActivity.onPurchaseResult.
        this.activity.startPurchase("thor_unlock_all");
        this.activity.trackInteraction("Click Purchase Button", "click purchase unlock all");
    }
}
