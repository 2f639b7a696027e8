/*
 * Builds a plain-text send intent with a subject and body taken from string resources, opens the
 * system chooser titled with another resource string, and records a share event.
 */
package syvavo.thor2wp.wallpaper;

import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;

import syvavo.thor2wp.R;

class ShareClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    ShareClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Resources resources = settings.getResources();
        String shareTitle = resources.getString(R.string.share_sharesubject);
        String shareMessage = resources.getString(R.string.share_sharebody);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        // The chooser makes the user pick a target each time instead of going straight to a
        // default app.
        settings.startActivity(Intent.createChooser(intent,
                settings.getString(R.string.share_selectservice)));

        settings.tracker.trackEvent("SETTINGS_INTERACTION", "Share Click", "share", 0L);

        // Returning false leaves the click open to the preference's default handling after the
        // chooser has been started.
        return false;
    }
}
