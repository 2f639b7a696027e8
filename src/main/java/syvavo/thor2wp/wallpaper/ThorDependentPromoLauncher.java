/*
 * A promo launcher that shows a short toast instead of opening the promo activity once the
 * settings report a purchase; otherwise it behaves like PromoLauncher.
 */
package syvavo.thor2wp.wallpaper;

import android.preference.Preference;
import android.widget.Toast;

import syvavo.thor2wp.R;
import valrarix._engine30.AppContext;

public class ThorDependentPromoLauncher extends PromoLauncher
{
    protected ThorDependentPromoLauncher(WallpaperSettings settings)
    {
        super(settings);
    }

    @Override
    public void onPreferenceClicked(Preference preference)
    {
        if (settings.purchased)
        {
            Toast.makeText(AppContext.getContext(),
                    R.string.pref_thor_dependent_disable_message,
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            super.onPreferenceClicked(preference);
        }

    }
}
