/*
 * Starts the purchase of thor_wallpaper, the same id as PurchaseState.WALLPAPER, then logs the
 * click.
 */
package syvavo.thor2wp.market;

import android.view.View;

/**
 * Starts the purchase of the wallpaper product id.
 */
class WallpaperPurchaseListener
implements View.OnClickListener
{
    private final PromoActivity activity;
    final WallpaperPromoFragment owner;

    WallpaperPurchaseListener(WallpaperPromoFragment fragment, PromoActivity act) {
        owner = fragment;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // The purchase starts before the click is logged; its result arrives later in
        // PromoActivity.onPurchaseResult.
        this.activity.startPurchase("thor_wallpaper");
        this.activity.trackInteraction("Click Purchase Button", "click purchase wallpaper");
    }
}
