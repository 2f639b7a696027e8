/*
 * Records an analytics event for a click on the more-apps entry. It returns false, so the
 * preference's default click handling still runs.
 */
package syvavo.thor2wp.wallpaper;

import android.preference.Preference;

class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    MoreAppsClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.tracker.trackEvent("SETTINGS_INTERACTION",
                "Google Play Search Syvavo Studios",
                "Click More Apps from Syvavo Studios", 0L);
        return false;
    }
}
