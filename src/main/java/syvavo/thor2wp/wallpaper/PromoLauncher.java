/*
 * Opens the promo activity from the settings screen for a result when the custom preference
 * callback fires, with launch mode 1 and request code 4001. It records no analytics event.
 */
package syvavo.thor2wp.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.thor2wp.market.PromoActivity;
import valrarix._syvavo.preference.PreferenceClickListener;

public class PromoLauncher implements PreferenceClickListener
{
    final WallpaperSettings settings;

    /**
     * A protected constructor, so only this package and subclasses such as
     * ThorDependentPromoLauncher create it.
     */
    protected PromoLauncher(WallpaperSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onPreferenceClicked(Preference preference)
    {
        Intent intent = new Intent(settings, PromoActivity.class);
        intent.putExtra("promoactivitylaunchmode", 1);
        settings.startActivityForResult(intent, 4001);
    }
}
