package syvavo.thor2wp.wallpaper;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.syvavo.ads.AdTracker;
import com.google.a.a.a.bh;

import syvavo.thor2wp.FirstRunTracker;
import syvavo.thor2wp.SpeechPhraseBuilder;
import valrarix._syvavo.HomeCountListener;
import valrarix._syvavo.PanelCountListener;
import valrarix._syvavo.SlideCountListener;
import valrarix._engine30.AppContext;
import valrarix._engine30.Assets;
import valrarix._engine30.FrameTimer;
import valrarix._engine30.GL;
import valrarix._engine30.SceneRenderer;

/**
 * Listens for preference changes and the missed-call, Gmail and SMS counts, and swaps the active
 * scene layer when the chosen scene changes.
 */
public final class ThorWallpaperEngine
extends SceneRenderer
implements SharedPreferences.OnSharedPreferenceChangeListener, HomeCountListener, PanelCountListener, SlideCountListener
{
	// Assets to keep in memory when switching scenes
	private static final String[] keepAssets =
	{
		"scene_thor_sky",
		"scene_thor_terrain",
		
		"hammer_n",
		"hammer_s",
		"hammer_d",
	};
	
	// UI assets to keep in memory when loading new scenes
	private static final String[] uiAssets =
	{
		"glow_fire",
		"settings_icon"
	};

	/**
	 * These are static, so every engine instance shares them. They are rewritten from preferences
	 * on each frame where prefs are dirty.
	 */
	public static boolean soundsEnabled = true;
	public static boolean quotesEnabled = true;
	
	private final FrameTimer timer = new FrameTimer();

	private SceneLayer activeLayer = null;
	private SceneLayer settingsLayer = null;
	
	// Last counter values, used to detect increments
	private int lastMissedCallCount = -1;
	private int lastGmailCount = -1;
	private int lastSmsCount = -1;
	
	// Settings
	private final Object lock = new Object();
	/**
	 * Starts true so the first frame reads the preferences and builds a scene.
	 */
	private boolean prefsDirty = true;
	private String sceneName = "";
	private boolean settingsIconEnabled = true;
	
	/**
	 * Tracker notified of the scene shown.
	 */
	protected final bh tracker;
	
	/**
	 * Speech phrase builder shared by the scene layers
	 */
	private final SpeechPhraseBuilder announcer;
	
	/**
	 * Constructor.
	 * 
	 * @param tracker - tracker notified of the scene shown
	 */
	public ThorWallpaperEngine(bh tracker)
	{
		this.tracker = tracker;
		getPrefs().registerOnSharedPreferenceChangeListener(this);
		announcer = new SpeechPhraseBuilder(AppContext.getContext());
	}

	/**
	 * Checks whether or not a string is present in a string array.
	 *
	 * @param name - the string to look for.
	 * @param list - the list to look in.
	 *
	 * @return <code>true</code> if the string was present; <code>false</code> otherwise.
	 */
	private static boolean contains(String name, String[] list)
	{
		// TextUtils.equals treats two nulls as equal.
		boolean found = false;
		
		for(int i = 0; i < list.length; i++)
		{
			if(TextUtils.equals(name, list[i]))
			{
				found = true;
				break;
			}
		}
		
		return found;
	}

	/**
	 * Reports the first run as an install event.
	 */
	private void reportFirstRun()
	{
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("launch_prefs", FirstRunTracker.prefsMode);

		// The flag is kept in "launch_prefs", apart from the wallpaper settings. Once it is
		// cleared, the install event is never reported again.
		if(prefs.getBoolean("isfirstrun", true))
		{
			// Register the install as an ad event
			AdTracker.reportEvent(context, "LWP_INSTALL");
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isfirstrun", false);
			editor.commit();

		}
	}
	
	/**
	 * Obtains the wallpaper settings from shared preferences.
	 * 
	 * @return A reference to the shared preferences.
	 */
	private SharedPreferences getPrefs()
	{
		return AppContext.getContext().getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
	}
	
	@Override
	public float getFrameRate()
	{
		return 30.f;
	}

    @Override
	public void onOffsetChanged(float delta, float totalDelta)
	{
		if(null != activeLayer) activeLayer.onOffset(delta, totalDelta);
		if(null != settingsLayer) settingsLayer.onOffset(delta, totalDelta);
	}

    @Override
	public void onBatteryLevel(float level, boolean charging)
	{
		if(null != activeLayer) activeLayer.onBatteryLevel(level, charging);
	}
    
    @Override
    public void onSlideCount(int count)
    {
		// The first count only sets the baseline. Only a rise calls onSms, and a drop just moves
		// the baseline down.
		if(lastSmsCount < 0) lastSmsCount = count;
		if(null != activeLayer && count > lastSmsCount) activeLayer.onSms();
		lastSmsCount = count;
    }
	
	public void onTouch(MotionEvent event)
	{
		if(null != activeLayer) activeLayer.onTouch(event, getWidth(), getHeight());
		if(null != settingsLayer && settingsIconEnabled) settingsLayer.onTouch(event, getWidth(), getHeight());
	}
	
	@Override
	public void onDestroy()
	{
		getPrefs().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onPanelCount(int count)
	{
		// Same rule as onSlideCount: only a rise calls onEmail.
		if(lastGmailCount < 0) lastGmailCount = count;
		if(null != activeLayer && count > lastGmailCount) activeLayer.onEmail();
		lastGmailCount = count;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		reportFirstRun();
	}

    @Override
	public void onHomeCount(int count)
    {
		// Same rule as onSlideCount: only a rise calls onMissedCall.
		if(lastMissedCallCount < 0) lastMissedCallCount = count;
		if(null != activeLayer && count > lastMissedCallCount) activeLayer.onMissedCall();
		lastMissedCallCount = count;
    }
	
    @Override
	public void onDrawFrame()
	{
		// Detect settings changes
		synchronized(lock)
		{
			// The flag can be set from the listener under the lock, and preferences are read only
			// here, on the draw thread.
			if(prefsDirty)
			{
				SharedPreferences prefs = getPrefs();
				
				settingsIconEnabled = prefs.getBoolean("pref_settingsicon", Boolean.parseBoolean(Assets.getString("pref_settingsicon_def")));
				soundsEnabled = prefs.getBoolean("pref_sounds", Boolean.parseBoolean(Assets.getString("pref_sounds_def")));
				quotesEnabled = prefs.getBoolean("pref_quotes", Boolean.parseBoolean(Assets.getString("pref_quotes_def")));
				
				final String scene = prefs.getString("pref_scene", Assets.getString("pref_scene_def"));
				if(!TextUtils.equals(sceneName, scene))
				{
					sceneName = scene;
					
					// Before a switch, the old layer unloads and all meshes and shaders are
					// dropped. Textures survive only if they appear in keepAssets or uiAssets.
					if(null != activeLayer)
					{
						activeLayer.onUnload(engine);
						
						engine.meshes.unloadAll();
						engine.shaders.unloadAll();
						
						// Scan loaded assets; unload them unless they are in one of the
						// exception lists.
						final String[] names = engine.textures.getLoadedNames();
						for(int i = 0; i < names.length; i++)
						{
							boolean flag = contains(names[i], keepAssets);
							if(!flag) flag = contains(names[i], uiAssets);
							
							if(!flag)
							{
								engine.textures.unloadTexture(names[i]);
							}
						}
					}

					// Runs after the unloading above and before the new layer sets up its
					// resources.
					GL.reset();
					
					if(TextUtils.equals(sceneName, "mjolnir"))
					{
						activeLayer = new ThorScene2();
						tracker.trackView("Free Hammer Showing");
					}
					else if(TextUtils.equals(sceneName, "thor"))
					{
						activeLayer = new ThorWallpaper();
						tracker.trackView("Premium Thor Showing");
					}
					
					activeLayer.setAnnouncer(announcer);
					activeLayer.onResize(engine, getWidth(), getHeight());
					activeLayer.onReady(engine);
					// Shaders were unloaded above, so the settings layer has to set up its
					// resources again too.
					settingsLayer.onReady(engine);
				}
		
				// Cleared even when the scene did not change, so only the next preference change
				// causes another read.
				prefsDirty = false;
			}
		}

		// Update and draw the scene layers
		timer.update();
		// activeLayer is created by the scene switch above on the first frame. settingsLayer comes
		// from onContextCreated.
		activeLayer.onTick(timer.deltaTime);
		activeLayer.onDraw(engine);

		// While the icon is off, the settings layer neither ticks, draws nor gets touches.
		if(settingsIconEnabled)
		{
			settingsLayer.onTick(timer.deltaTime);
			settingsLayer.onDraw(engine);
		}
	}
	
    /**
     * Runs for each new GL context. The settings layer is rebuilt, and an existing scene layer
     * sets up its resources again.
     */
    @Override
	public void onContextCreated()
	{
		// Pull in the keep assets to memory.
		for(int i = 0; i < keepAssets.length; i++)
		{
			engine.textures.loadTexture(keepAssets[i]);
		}
		
		// Pull in the UI assets to memory.
		for(int i = 0; i < uiAssets.length; i++)
		{
			// UI textures go through preloadTexture, unlike the keep list.
			engine.textures.preloadTexture(uiAssets[i], false);
		}
		
		if(null != activeLayer) activeLayer.onReady(engine);
		
		settingsLayer = new SettingsButton(tracker);
		settingsLayer.onResize(engine, getWidth(), getHeight());
		settingsLayer.onReady(engine);
	}
	
	@Override
    protected void onSizeChanged()
    {
		if(null != activeLayer) activeLayer.onResize(engine, getWidth(), getHeight());
		if(null != settingsLayer) settingsLayer.onResize(engine, getWidth(), getHeight());
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		synchronized(lock)
		{
			prefsDirty = true;
		}
	}
}
