/*
 * Records an analytics event whenever the missed-call notification setting is switched, labelled
 * on or off. The new value must be a Boolean, and returning true lets the change be saved.
 */
package syvavo.thor2wp.wallpaper;

import android.preference.Preference;

class MissedCallNotifyChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    MissedCallNotifyChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.tracker.trackEvent(
                "SETTINGS_INTERACTION",
                "Notification settings",
                "missedcall notification+on/off: "
                        + (((Boolean) newValue) ? "on" : "off"), 0L);

        return true;
    }
}
