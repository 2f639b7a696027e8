/*
 * Builds a title from three string resources joined by spaces and hands it, with this package name
 * and the wallpaper service class name, to LiveWallpaperLauncher.launch.
 */
package syvavo.thor2wp;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import valrarix._engine30.LiveWallpaperLauncher;

public class HowToActivity
extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Resources res = getResources();
		
		String instructionsTitle = res.getString(R.string.select) + " " + res.getString(R.string.app_name_paid) + " " + res.getString(R.string.fromlist);
		
		LiveWallpaperLauncher.launch(getBaseContext(), getPackageName(), ".wallpaper.WallpaperService", instructionsTitle);
		
		// Finished at once, so this activity leaves no screen of its own behind.
		finish();
	}
}
