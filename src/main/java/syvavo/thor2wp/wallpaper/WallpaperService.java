/*
 * Creates one shared ThorWallpaperEngine when the service is created and tears it down when the
 * service is destroyed; each engine the system asks for is a new LiveWallpaperEngine over this
 * service.
 */
package syvavo.thor2wp.wallpaper;

import android.content.SharedPreferences;
import android.os.Handler;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import syvavo.thor2wp.FirstRunTracker;
import valrarix._engine30.AppContext;
import valrarix._engine30.SceneWallpaperService;

/**
 * The live wallpaper service: its engines all run one ThorWallpaperEngine.
 */
public class WallpaperService extends SceneWallpaperService
{
	bh tracker;
	final Handler handler = new Handler();
	boolean firstTimeTracked;
	boolean upsellLaunched;
	long lastChangeTime;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// AppContext is set before the engine is built.
		AppContext.set(this);
		tracker = al.a(this).a("UA-00000000-0");

		// Read from WallpaperPrefs with the same mode WallpaperSettings uses; both flags default
		// to false when absent.
		SharedPreferences wallpaperPrefs = getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
		firstTimeTracked = wallpaperPrefs.getBoolean("firsttimetracked", false);
		upsellLaunched = wallpaperPrefs.getBoolean("pref_upsell_launched", false);

		renderer = new ThorWallpaperEngine(tracker);
		renderer.onStart();
	}

	@Override
	public void onDestroy()
	{
		// The engine is stopped before the base service shuts down.
		renderer.onDestroy();
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine()
	{
		return new LiveWallpaperEngine(this);
	}
}
