/*
 * On click, opens the promo activity with launch mode 1 and request code 4001 for a result,
 * records a store-click event, and returns true to mark the click as handled.
 */
package syvavo.thor2wp.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.thor2wp.market.PromoActivity;

class PromoClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    PromoClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings, PromoActivity.class);
        intent.putExtra("promoactivitylaunchmode", 1);
        settings.startActivityForResult(intent, 4001);

        settings.tracker.trackEvent("THOR_STORE_INTERACTION", "Store Click", "store", 0L);

        return true;
    }
}
