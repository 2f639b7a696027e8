/*
 * Opens the upsell activity at most once and saves that it did. The service field must be set
 * before the runnable is posted.
 */
package syvavo.thor2wp.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;

import syvavo.thor2wp.FirstRunTracker;
import syvavo.thor2wp.market.UpsellActivity;

class WallpaperUpsellLauncher implements Runnable {
    WallpaperService service;

    @Override
    public void run()
    {
        // Another engine may have launched the upsell after this one was posted.
        if (service.upsellLaunched) {
            return;
        }

        Intent intent = new Intent(service, UpsellActivity.class);
        // A new-task flag is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
        // Set in memory and then saved under "pref_upsell_launched", so later engines and restarts
        // can skip the upsell.
        service.upsellLaunched = true;

        // Store the upsell launched state to the shared preferences
        SharedPreferences wallpaperPrefs = service
                .getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
        SharedPreferences.Editor editor = wallpaperPrefs.edit();
        editor.putBoolean("pref_upsell_launched", service.upsellLaunched);
        editor.commit();
    }
}
