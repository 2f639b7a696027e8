/*
 * Sets up the paid preference category. It removes the extra-content entry when the unlock-all
 * purchase and both companion apps are all present. It locks the scene, sms, email and missed-call
 * entries on first run or when the wallpaper is not purchased. When enable is true, it also
 * selects the "thor" scene and checks the three notification options.
 */
package syvavo.thor2wp.wallpaper;

import android.preference.Preference;
import android.preference.PreferenceCategory;

import syvavo.thor2wp.market.PurchaseState;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;

class PaidPrefsSetup implements Runnable {

    final WallpaperSettings settings;
    private final boolean enable;

    PaidPrefsSetup(WallpaperSettings wallpaperSettings, boolean enable)
    {
        this.settings = wallpaperSettings;
        this.enable = enable;
    }

    @Override
    public void run()
    {
        // Lock paid prefs unless purchased
        PreferenceCategory paidCat = (PreferenceCategory) settings
                .getPreferenceScreen().findPreference("cat_paid");

        Preference morethorPref = paidCat.findPreference("pref_morethor");
        if (morethorPref != null) {
            // All three checks must pass for the entry to be removed; otherwise it stays.
            if (PurchaseState.isUnlockAllPurchased()
                    && PurchaseState.isKeyboardInstalled(settings.context)
                    && PurchaseState.isCap2Installed(settings.context)) {
                paidCat.removePreference(morethorPref);
            }
        }

        final UpsellListPreference scenePref = (UpsellListPreference) paidCat
                .findPreference("pref_scene");
        // Locked when this is the first run or there is no wallpaper purchase. For example, a
        // purchased wallpaper outside the first run stays unlocked.
        scenePref.setLocked(settings.firstRun
                || !PurchaseState.isWallpaperPurchased());

        if (enable) {
            scenePref.setValue("thor");
        }

        final UpsellCheckBoxPreference smsPref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_sms");
        // The sms and missed-call entries may be missing and are skipped if so; the scene and
        // email entries are used without this check.
        if (smsPref != null) {
            smsPref.setLocked(settings.firstRun
                    || !PurchaseState.isWallpaperPurchased());
            if (enable) {
                smsPref.setChecked(true);
            }
        }

        final UpsellCheckBoxPreference emailPref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_gmail");
        emailPref.setLocked(settings.firstRun
                || !PurchaseState.isWallpaperPurchased());
        if (enable) {
            emailPref.setChecked(true);
        }

        final UpsellCheckBoxPreference missedCallPref = (UpsellCheckBoxPreference) paidCat
                .findPreference("pref_missedcall");
        if (missedCallPref != null) {
            missedCallPref.setLocked(settings.firstRun
                    || !PurchaseState.isWallpaperPurchased());
            if (enable) {
                missedCallPref.setChecked(true);
            }
        }

        PreferenceCategory freeCat = (PreferenceCategory) settings
                .getPreferenceScreen().findPreference("cat_free");

    }
}
