/*
 * Sends one "firstrun" event through the given tracker per app data, guarded by a boolean flag in
 * launch_prefs that is set only after the event has been sent.
 */
package syvavo.thor2wp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.a.a.a.bh;

/**
 * Tracks the app's first run once. prefsMode is the mode every shared preferences file of the
 * app is opened with.
 */
public class FirstRunTracker
{
	public static final int prefsMode = Context.MODE_PRIVATE;
	
	/**
	 * Sends one "firstrun" event the first time it is called; the flag is kept in "launch_prefs"
	 * under its own key, apart from the wallpaper's install flag.
	 */
	public static void trackFirstRun(Context context, bh tracker)
	{
		SharedPreferences prefs = context.getSharedPreferences("launch_prefs", prefsMode);
		
		// The flag defaults to false when absent, so a fresh install or cleared app data sends the
		// event again.
		if (prefs.getBoolean("firstruntracked", false) == false)
		{
			tracker.trackEvent("App", "firstrun", context.getPackageName(), 0);
			
			// commit writes synchronously, so the flag is stored before the method returns and a
			// second call skips the event.
			prefs.edit().putBoolean("firstruntracked", true).commit();
		}
	}
}
