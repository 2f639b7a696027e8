/*
 * Handles the sticker widget purchase button. It calls the activity's startPurchase with the
 * string thor_widget_sticker, then logs the click through the tracking call.
 */
package syvavo.thor2wp.market;

import android.view.View;

class StickerWidgetPurchaseListener
implements View.OnClickListener
{
    private final PromoActivity activity;
    final StickerAppWidgetFragment owner;

    StickerWidgetPurchaseListener(StickerAppWidgetFragment fragment, PromoActivity act) {
        owner = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        this.activity.startPurchase("thor_widget_sticker");
        this.activity.trackInteraction("Click Purchase Button", "click purchase sticker widget");
    }
}
