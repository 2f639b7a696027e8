/*
 * Callback that is handed the clicked preference itself, so one listener can serve several locked
 * preferences.
 */
package valrarix._syvavo.preference;

import android.preference.Preference;

/**
 * Receives the click on a locked upsell preference, in place of the change the click would make.
 */
public interface PreferenceClickListener
{
    void onPreferenceClicked(Preference preference);
}
