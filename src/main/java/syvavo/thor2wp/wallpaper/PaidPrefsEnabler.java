/*
 * Finds the four paid checkbox preferences (sms, email, missed call and quotes) in the paid
 * category and passes this runnable's enable flag to WallpaperSettings.setPreferenceLocked for
 * each one.
 */
package syvavo.thor2wp.wallpaper;

import android.preference.PreferenceCategory;

import valrarix._syvavo.preference.UpsellCheckBoxPreference;

class PaidPrefsEnabler implements Runnable {
    final WallpaperSettings settings;
    private final boolean enable;

    PaidPrefsEnabler(WallpaperSettings settings, boolean enable)
    {
        this.settings = settings;
        this.enable = enable;
    }

    @Override
    public void run()
    {
        // The paid category and all four keys are expected to exist; the lookups are not checked
        // for null.
        PreferenceCategory paidCat = (PreferenceCategory) settings
                .getPreferenceScreen().findPreference("cat_paid");
        final UpsellCheckBoxPreference smsPref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_sms");
        final UpsellCheckBoxPreference emailPref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_gmail");
        final UpsellCheckBoxPreference missedCallPref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_missedcall");
        final UpsellCheckBoxPreference famousQuotePref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_quotes");

        // All four entries get the same flag, so they always change together.
        WallpaperSettings.setPreferenceLocked(smsPref, enable);
        WallpaperSettings.setPreferenceLocked(emailPref, enable);
        WallpaperSettings.setPreferenceLocked(missedCallPref, enable);
        WallpaperSettings.setPreferenceLocked(famousQuotePref, enable);
    }
}
