/*
 * A wallpaper engine that turns on touch events, counts and interstitial ads at creation, passes
 * touches to the scene renderer, and records first-run and visibility analytics. Outside preview,
 * the first creation saves a first-run flag. Each time it becomes visible it stamps
 * lastChangeTime, logs a view and posts the upsell launcher once. When hidden, it reports the time
 * since the last show. The state it shares lives on the service: firstTimeTracked, upsellLaunched,
 * lastChangeTime, tracker and handler.
 */
package syvavo.thor2wp.wallpaper;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import syvavo.thor2wp.FirstRunTracker;
import valrarix._syvavo.analytics.AnalyticsUtil;
import valrarix._engine30.WallpaperEngineBase;

/**
 * WallpaperService Engine implementation for the Thor 2 wallpaper.
 * It forwards touches to the renderer and records first-run and visibility events.
 */
final class LiveWallpaperEngine extends WallpaperEngineBase {

    final WallpaperService service;
    private WallpaperUpsellLauncher upsellRunnable = null;

    LiveWallpaperEngine(WallpaperService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);

        setTouchEventsEnabled(true);

        setCountsEnabled(true);

        setInterstitialAdsEnabled(true, false);

        // Check if it's first time running the wallpaper
        if (!isPreview() && !service.firstTimeTracked) {
            // The in-memory flag is set first, so later engines of the same service skip this
            // block even before the write below finishes.
            service.firstTimeTracked = true;
            SharedPreferences wallpaperPrefs = service
                    .getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
            SharedPreferences.Editor editor = wallpaperPrefs.edit();
            editor.putBoolean("firsttimetracked", service.firstTimeTracked);
            editor.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (upsellRunnable != null) {
            // Drops the upsell post if the engine is destroyed before the post has run.
            service.handler.removeCallbacks(upsellRunnable);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent e) {
        // The service's renderer must be a ThorWallpaperEngine for this cast to succeed.
        ThorWallpaperEngine renderer = (ThorWallpaperEngine) service.renderer;
        renderer.onTouch(e);
        super.onTouchEvent(e);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            if (!isPreview()) {
                service.lastChangeTime = System.currentTimeMillis();
                if (service.tracker != null) {
                    service.tracker.trackView("Live Wallpaper Shown");
                }

                AnalyticsUtil.logEvent(service, service.tracker, "LWP_INTERACTION", "Daily Wallpapers set", "", 0L);

                // The null check keeps this to one post per engine; the launcher checks
                // upsellLaunched again when it runs.
                if (!service.upsellLaunched && upsellRunnable == null) {
                    upsellRunnable = new WallpaperUpsellLauncher();
                    upsellRunnable.service = service;
                    service.handler.post(upsellRunnable);
                }
            }
        }
        else if (!isPreview() && service.lastChangeTime > 0) {
            // A positive lastChangeTime means a non-preview show has been stamped; the time since
            // then is reported in milliseconds.
            service.tracker.trackTiming("LWP display time", System.currentTimeMillis()
                    - service.lastChangeTime, "", "");
        }
    }
}
