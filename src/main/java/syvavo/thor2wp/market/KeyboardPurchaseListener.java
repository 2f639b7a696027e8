/*
 * Starts the keyboard purchase through the hosting PromoActivity, then logs the click.
 */
package syvavo.thor2wp.market;

import android.view.View;

/**
 * Starts the purchase of the keyboard product id, through the fragment's hosting PromoActivity.
 */
class KeyboardPurchaseListener
implements View.OnClickListener
{
    final KeyboardFragment owner;

    KeyboardPurchaseListener(KeyboardFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // The activity is looked up at click time, so the fragment must then be attached to a
        // PromoActivity or the cast fails.
        PromoActivity activity = (PromoActivity) owner.getActivity();
        activity.startPurchase("thor_keyboard");
        activity.trackInteraction("Click Purchase Button", "click purchase keyboard");
    }
}
