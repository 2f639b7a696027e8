/*
 * Records an analytics event when the what's-hot entry is clicked. It returns false, so the
 * preference's default click handling still runs.
 */
package syvavo.thor2wp.wallpaper;

import android.preference.Preference;

class WhatsHotClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    WhatsHotClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.tracker.trackEvent("THOR_STORE_INTERACTION", "Click Get What's Hot",
                "Click Get What's Hot", 0L);
        return false;
    }
}
