package valrarix._engine30;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.syvavo.ads.AdTracker;

import valrarix._syvavo.HomeCountListener;
import valrarix._syvavo.PanelCountListener;
import valrarix._syvavo.SlideCountListener;

/**
 * A wallpaper engine that runs its service's renderer on a GL thread of its own while the
 * wallpaper is visible, and hands the renderer offsets, battery levels and, once enabled, the
 * counts of missed calls, unread Gmail and unread SMS.
 */
public class WallpaperEngineBase extends WallpaperService.Engine
{
	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private static final Uri GMAIL = Uri.parse("content://com.google.android.gm");
	
	private static final int[] CONFIG_ATTRIBS =
	{
		EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
		EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
		EGL14.EGL_DEPTH_SIZE, 16,
		EGL14.EGL_NONE
	};
	
	private final SceneWallpaperService service;
	private final SceneRenderer renderer;
	
	private RenderThread thread = null;
	private boolean visible = false;
	private int width = 0;
	private int height = 0;
	
	private boolean offsetKnown = false;
	private float xOffset = 0.f;
	
	private boolean interstitialAds = false;
	private boolean interstitialAdsInPreview = false;
	
	private BroadcastReceiver batteryReceiver = null;
	private ContentObserver countObserver = null;
	
	public WallpaperEngineBase(SceneWallpaperService service)
	{
		service.super();
		this.service = service;
		renderer = service.renderer;
	}
	
	@Override
	public void onCreate(SurfaceHolder surfaceHolder)
	{
		super.onCreate(surfaceHolder);
		
		batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, scale) / (float) scale;
				boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
				
				synchronized(renderer)
				{
					renderer.onBatteryLevel(level, charging);
				}
			}
		};
		service.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	@Override
	public void onDestroy()
	{
		stopThread();
		setCountsEnabled(false);
		service.unregisterReceiver(batteryReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Starts or stops reading the counts of missed calls, unread Gmail and unread SMS. Each count
	 * goes to the renderer, if it listens for it, while its preference is on (as on the settings
	 * screen, on by default).
	 */
	public void setCountsEnabled(boolean enable)
	{
		if(enable && null == countObserver)
		{
			countObserver = new ContentObserver(new Handler(Looper.getMainLooper()))
			{
				@Override
				public void onChange(boolean selfChange)
				{
					readCounts();
				}
			};
			service.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, countObserver);
			service.getContentResolver().registerContentObserver(SMS, true, countObserver);
			service.getContentResolver().registerContentObserver(GMAIL, true, countObserver);
			
			readCounts();
		}
		else if(!enable && null != countObserver)
		{
			service.getContentResolver().unregisterContentObserver(countObserver);
			countObserver = null;
		}
	}
	
	/**
	 * Lets the ad network show an interstitial each time the wallpaper shows; in the preview only
	 * when inPreview is true.
	 */
	public void setInterstitialAdsEnabled(boolean enable, boolean inPreview)
	{
		interstitialAds = enable;
		interstitialAdsInPreview = inPreview;
	}
	
	private void readCounts()
	{
		SharedPreferences prefs = service.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		
		if(prefs.getBoolean("pref_missedcall", true) && renderer instanceof HomeCountListener)
		{
			int count = count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
					String.valueOf(CallLog.Calls.MISSED_TYPE), "1");
			if(count >= 0) synchronized(renderer) { ((HomeCountListener) renderer).onHomeCount(count); }
		}
		
		if(prefs.getBoolean("pref_gmail", true) && renderer instanceof PanelCountListener)
		{
			int count = countUnreadGmail();
			if(count >= 0) synchronized(renderer) { ((PanelCountListener) renderer).onPanelCount(count); }
		}
		
		if(prefs.getBoolean("pref_sms", true) && renderer instanceof SlideCountListener)
		{
			int count = count(SMS_INBOX, "read = ?", "0");
			if(count >= 0) synchronized(renderer) { ((SlideCountListener) renderer).onSlideCount(count); }
		}
	}
	
	/**
	 * @return the number of rows found, or -1 when the provider can't be read.
	 */
	private int count(Uri uri, String selection, String... args)
	{
		Cursor cursor = query(uri, selection, args);
		if(null == cursor) return -1;
		
		try
		{
			return cursor.getCount();
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * @return the unread conversations in the inboxes of all Google accounts, or -1 when none can
	 * be read.
	 */
	private int countUnreadGmail()
	{
		int total = -1;
		
		for(Account account : AccountManager.get(service).getAccountsByType("com.google"))
		{
			Cursor cursor = query(GMAIL.buildUpon().appendPath(account.name).appendPath("labels").build(), null);
			if(null == cursor) continue;
			
			try
			{
				total = Math.max(total, 0);
				while(cursor.moveToNext())
				{
					if("^i".equals(cursor.getString(cursor.getColumnIndexOrThrow("canonicalName"))))
					{
						total += cursor.getInt(cursor.getColumnIndexOrThrow("numUnreadConversations"));
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}
		
		return total;
	}
	
	private Cursor query(Uri uri, String selection, String... args)
	{
		try
		{
			return service.getContentResolver().query(uri, null, selection, args, null);
		}
		catch(SecurityException e)
		{
			// The permission to read this provider was not granted.
			Log2.warn(e.getMessage());
			return null;
		}
	}
	
	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		super.onSurfaceCreated(holder);
		
		thread = new RenderThread(holder);
		thread.start();
	}
	
	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		super.onSurfaceChanged(holder, format, width, height);
		
		synchronized(this)
		{
			this.width = width;
			this.height = height;
			notifyAll();
		}
	}
	
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		stopThread();
		
		super.onSurfaceDestroyed(holder);
	}
	
	@Override
	public void onVisibilityChanged(boolean visible)
	{
		super.onVisibilityChanged(visible);
		
		synchronized(this)
		{
			this.visible = visible;
			notifyAll();
		}
		
		if(visible && interstitialAds && (interstitialAdsInPreview || !isPreview()))
		{
			AdTracker.reportEvent(service, "INTERSTITIAL");
		}
	}
	
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
	{
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		
		float delta = offsetKnown ? xOffset - this.xOffset : 0.f;
		offsetKnown = true;
		this.xOffset = xOffset;
		
		synchronized(renderer)
		{
			renderer.onOffsetChanged(delta, xOffset);
		}
	}
	
	private void stopThread()
	{
		if(null == thread) return;
		
		synchronized(this)
		{
			thread.done = true;
			notifyAll();
		}
		
		try
		{
			thread.join();
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		thread = null;
	}
	
	/**
	 * Draws the renderer on the engine's surface at its frame rate while the wallpaper is visible.
	 */
	private final class RenderThread extends Thread
	{
		private final SurfaceHolder holder;
		boolean done = false;
		
		RenderThread(SurfaceHolder holder)
		{
			super("WallpaperGLThread");
			this.holder = holder;
		}
		
		@Override
		public void run()
		{
			EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] values = new int[2];
			EGL14.eglInitialize(display, values, 0, values, 1);
			EGLConfig[] configs = new EGLConfig[1];
			EGL14.eglChooseConfig(display, CONFIG_ATTRIBS, 0, configs, 0, 1, values, 0);
			EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], holder.getSurface(),
					new int[] { EGL14.EGL_NONE }, 0);
			EGL14.eglMakeCurrent(display, surface, surface, context);
			
			int drawnWidth = 0;
			int drawnHeight = 0;
			
			try
			{
				while(true)
				{
					int w;
					int h;
					synchronized(WallpaperEngineBase.this)
					{
						while(!done && (!visible || 0 == width))
						{
							WallpaperEngineBase.this.wait();
						}
						if(done) break;
						
						w = width;
						h = height;
					}
					
					long start = System.nanoTime();
					synchronized(renderer)
					{
						// The renderer's resources live in one GL context: when another engine's
						// thread drew last, they are set up again in this one.
						if(service.rendererThread != this)
						{
							service.rendererThread = this;
							renderer.onContextCreated();
							drawnWidth = 0;
						}
						if(w != drawnWidth || h != drawnHeight)
						{
							drawnWidth = w;
							drawnHeight = h;
							renderer.setSize(w, h);
						}
						
						renderer.onDrawFrame();
					}
					EGL14.eglSwapBuffers(display, surface);
					
					long wait = (long) (1000 / renderer.getFrameRate()) - (System.nanoTime() - start) / 1000000;
					synchronized(WallpaperEngineBase.this)
					{
						if(!done && wait > 0) WallpaperEngineBase.this.wait(wait);
					}
				}
			}
			catch(InterruptedException e)
			{
				// Stopped.
			}
			finally
			{
				EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
				EGL14.eglDestroySurface(display, surface);
				EGL14.eglDestroyContext(display, context);
			}
		}
	}
}
