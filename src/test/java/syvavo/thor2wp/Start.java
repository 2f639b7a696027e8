/*
 * A single Robolectric run that drives the app as the system would and prints one line per step:
 * the launcher entry and what it opens, the tutorial and its analytics hits, the live wallpaper
 * drawing, a tap, a home-screen scroll, a low-battery broadcast, then the clock widget. Static
 * helpers do the host setup. attach builds and sizes an engine, run moves the fake clock along
 * with real time, registerSounds gives every raw sound a length and counts players created, and
 * field reads private state through the superclasses.
 */
package syvavo.thor2wp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.google.a.a.a.al;
import com.syvavo.ads.AdTracker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;
import syvavo.thor2wp.appwidget.ClockAppWidgetProvider;
import syvavo.thor2wp.appwidget.ClockAppWidgetService;
import valrarix._engine30.Gfx;
import valrarix._engine30.Quaternion;

/**
 * Starts the app the way Android does, under Robolectric, and prints what each part showed:
 * mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Size of the engine's surface; taps aim at its centre.
     */
    static final int W = 1080, H = 1920;
    /**
     * Incremented for each MediaPlayer Robolectric creates. Steps read it before and after to
     * count the sounds they caused.
     */
    public static int sounds;
    /**
     * Shared with the anonymous Gfx subclass installed in start(), which increments it on every
     * glDrawElements.
     */
    static int drawCalls;

    static void print(String part, String what) {
        System.out.println("[" + part + "] " + what);
    }

    /**
     * Android's part of attaching an engine to a wallpaper window of W x H. The system's engine
     * wrapper, which tells a preview from the applied wallpaper, can't be built here (its
     * WallpaperManager doesn't load under Robolectric), so an unbuilt one carries that flag.
     */
    public static WallpaperService.Engine attach(WallpaperService service, boolean preview) throws Exception {
        WallpaperService.Engine engine = service.onCreateEngine();
        // Reads Unsafe's singleton by reflection and uses allocateInstance to make the wrapper
        // without running a constructor, so only mIsPreview is set on it.
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object wrapper = ((Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        // Planting the wrapper in mIWallpaperEngine is how the engine gets the preview flag.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        // The lifecycle calls then follow in the system's order: create, surface created, surface
        // sized to W x H.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, W, H);
        return engine;
    }

    /** Lets the engine's GL thread draw while the clock runs on by the given seconds. */
    public static void run(float seconds) throws InterruptedException {
        // Each step moves the shadow clock 33 ms and sleeps 33 ms of real time, about 30 steps per
        // simulated second, so the engine's drawing thread gets time to run.
        for (int i = 0; i < 30 * seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(33));
            Thread.sleep(33);
        }
        // Runs whatever the main looper queued in the meantime, such as sound completions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Host setup: Robolectric plays a sound resource only once told its length. */
    public static void registerSounds(Application app) throws Exception {
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        // Counts players as they are created, so a sound counts before it has played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerSounds(app);

        // The launcher, on a phone whose live-wallpaper preview is there to be opened.
        ComponentName preview = new ComponentName("android.wallpaper", "android.wallpaper.Preview");
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(preview);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(preview, filter);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(main, 0);
        // Relies on the order the package manager lists launcher entries: the first is taken for
        // the wallpaper launcher, the second for the tutorial.
        ComponentName entry = entries.get(0).getComponentInfo().getComponentName();
        Activity launcher = Robolectric.buildActivity(HowToActivity.class, new Intent(main).setComponent(entry)).setup().get();
        Intent opened = shadowOf(app).getNextStartedActivity();
        ComponentName shown = opened.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        print("launcher", entries.size() + " entries; " + entry.getShortClassName() + " opened " + opened.getAction()
                + " for " + shown.getShortClassName() + ", finishing " + launcher.isFinishing());

        // The home screen's second entry: the tutorial.
        List<String> hits = al.a(app).a("UA-00000000-0").hits;
        entry = entries.get(1).getComponentInfo().getComponentName();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent(main).setComponent(entry)).setup().get();
        ViewPager pages = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        print("tutorial", entry.getShortClassName() + " shows page " + (pages.getCurrentItem() + 1) + " of "
                + pages.getAdapter().getCount() + "; analytics " + hits);
        hits.clear();

        // The wallpaper: the system binds the service and shows an engine of the applied wallpaper.
        Gfx gl = Gfx.gl;
        // Swaps the static Gfx.gl for a subclass whose glDrawElements only counts calls. The old
        // value is kept in gl and restored after teardown.
        Gfx.gl = new Gfx() {
            @Override
            public void glDrawElements(int mode, int count, int type, int offset) {
                drawCalls++;
            }
        };
        syvavo.thor2wp.wallpaper.WallpaperService service = Robolectric.setupService(syvavo.thor2wp.wallpaper.WallpaperService.class);
        // preview false makes the engine the applied wallpaper rather than a preview.
        WallpaperService.Engine engine = attach(service, false);
        engine.onVisibilityChanged(true);
        run(1);
        Object renderer = service.renderer;
        print("wallpaper", "visible on " + W + "x" + H + "; in 1 s its GL thread drew " + drawCalls
                + " meshes of " + field(renderer, "activeLayer").getClass().getSimpleName());
        print("wallpaper", "analytics " + al.a(app).a("UA-00000000-0").hits + "; ad network "
                + AdTracker.events + "; opened " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());

        int before = sounds;
        // ACTION_DOWN then ACTION_UP at the centre make a tap, and a second of run gives its sound
        // time to be created.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, W / 2, H / 2, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, W / 2, H / 2, 0));
        run(1);
        print("touch", "tap on the hammer: it strikes, " + (sounds - before) + " sound played");

        // The clock jumps eight seconds and a short run lets the renderer update before iconAlpha
        // is sampled. The offset change follows, and a second read shows its effect.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        run(0.1f);
        Object icon = field(renderer, "settingsLayer");
        float faded = (Float) field(icon, "iconAlpha");
        // Arguments are xOffset 0.75, yOffset 0, xOffsetStep 0.25, yOffsetStep 0, xPixels -270,
        // yPixels 0. With steps of 0.25, 0.75 is the fourth of five pages.
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -270, 0);
        print("offset", "home screen scrolled: settings icon alpha " + faded + " -> " + field(icon, "iconAlpha"));

        before = sounds;
        // Level 14 of scale 100 with plugged 0 means 14% on battery. Sent sticky, so the receivers
        // for ACTION_BATTERY_CHANGED get it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 14)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        run(0.1f);
        // The active layer's color is a Quaternion, and its x, y, z, w are printed as the tint.
        Quaternion tint = (Quaternion) field(field(renderer, "activeLayer"), "color");
        print("battery", "14% unplugged: tint " + tint.x + " " + tint.y + " " + tint.z + " " + tint.w
                + ", " + (sounds - before) + " announcement played");

        // Engine and service are torn down in the system's order before the original Gfx.gl is put
        // back.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
        service.onDestroy();
        Gfx.gl = gl;

        // The clock widget: the home screen places it; its provider starts the service, which draws it.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // The provider reacts by starting the service. The next started-service intent is that
        // request, and the service is built and started with it.
        int id = home.createWidget(ClockAppWidgetProvider.class, R.layout.appwidget_clock_promo_layout);
        ClockAppWidgetService clock = Robolectric.buildService(ClockAppWidgetService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Draws for the current time. The view with that id in the home screen's copy of the
        // widget is then read for its content description.
        clock.updateAppWidgets(System.currentTimeMillis());
        print("clock widget", id + " shows: "
                + home.getViewFor(id).findViewById(R.id.appwidget_clock_promo).getContentDescription());
    }

    public static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses until one declares the name. A
        // name declared nowhere runs past Object, where c becomes null and getDeclaredField throws
        // NullPointerException.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible lets private fields be read.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }
}
