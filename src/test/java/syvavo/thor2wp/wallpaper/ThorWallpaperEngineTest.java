package syvavo.thor2wp.wallpaper;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import syvavo.thor2wp.R;
import syvavo.thor2wp.SpeechPhraseBuilder;
import valrarix._engine30.AppContext;
import valrarix._engine30.Quaternion;

/**
 * Drives ThorWallpaperEngine as the wallpaper's GL thread does: context, size, then frames.
 */
@RunWith(RobolectricTestRunner.class)
public class ThorWallpaperEngineTest {

    /** Records what a layer asks to speak; the real player still plays it. */
    static class Recorder extends SpeechPhraseBuilder {
        final List<String> spoken = new ArrayList<String>();

        Recorder(Context context) {
            super(context);
        }

        @Override
        public boolean speak(List<String> keys) {
            spoken.add(keys.toString());
            return super.speak(keys);
        }
    }

    static final int W = 1080, H = 1920;
    Context context;
    bh tracker;
    ThorWallpaperEngine renderer;
    int sounds;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.set(context);
        // Host setup: Robolectric plays a data source only once told its length.
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + context.getPackageName() + "/" + f.getInt(null)), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
        tracker = al.a(context).a("test");
        tracker.hits.clear();
        renderer = new ThorWallpaperEngine(tracker);
        renderer.onStart();
        renderer.onContextCreated();
        renderer.setSize(W, H);
    }

    void frames(int n, long millis) {
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
            renderer.onDrawFrame();
        }
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    SceneLayer layer() throws Exception {
        return (SceneLayer) field(renderer, "activeLayer");
    }

    void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        renderer.onTouch(e);
        e.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the screen point of a projected target in -1..1 coordinates. */
    void tap(Quaternion ndc) {
        tap((ndc.x + 1) / 2 * W, (1 - ndc.y) / 2 * H);
    }

    @Test
    public void firstFrameBuildsThePreferredSceneAndAChangeSwitchesIt() throws Exception {
        frames(3, 33);
        assertTrue(layer() instanceof ThorScene2);
        assertTrue(tracker.hits.contains("view Free Hammer Showing"));
        assertTrue(renderer.engine.meshes.isLoaded("scene_mjolnir_mjolnir_mesh"));

        prefs().edit().putString("pref_scene", "thor").commit();
        frames(3, 33);
        assertTrue(layer() instanceof ThorWallpaper);
        assertTrue(tracker.hits.contains("view Premium Thor Showing"));
        assertFalse(renderer.engine.meshes.isLoaded("scene_mjolnir_mjolnir_mesh"));
        List<String> textures = Arrays.asList(renderer.engine.textures.getLoadedNames());
        assertFalse(textures.contains("hammer_e"));
        assertTrue(textures.containsAll(Arrays.asList("hammer_d", "glow_fire", "settings_icon", "thor_torso_d")));
        frames(30, 33);
    }

    @Test
    public void mjolnirDragSettlesOnAHalfTurnAndTapsStrikeOrThunder() throws Exception {
        frames(2, 33);
        SceneLayer scene = layer();
        // A slow drag of 500 px turns the hammer about 94 degrees; release settles it on 180.
        touch(MotionEvent.ACTION_DOWN, 100, 1700);
        for (int x = 105; x <= 600; x += 5) {
            touch(MotionEvent.ACTION_MOVE, x, 1700);
        }
        touch(MotionEvent.ACTION_UP, 600, 1700);
        frames(40, 33);
        assertEquals(180f, (Float) field(scene, "baseRotation"), 1e-3f);
        // Two leftward drags: the first settles back on 0, the second, past -90, on -180.
        for (int drag = 0; drag < 2; drag++) {
            touch(MotionEvent.ACTION_DOWN, 1000, 1700);
            for (int x = 995; x >= 500; x -= 5) {
                touch(MotionEvent.ACTION_MOVE, x, 1700);
            }
            touch(MotionEvent.ACTION_UP, 500, 1700);
            frames(40, 33);
        }
        assertEquals(-180f, (Float) field(scene, "baseRotation"), 1e-3f);

        // A tap on the hammer brings the strike, with its thunder, on the next tick.
        tap(W / 2, H / 2);
        int before = sounds;
        frames(1, 33);
        assertEquals(0f, (Float) field(scene, "lightningTimer"), 0f);
        assertEquals(before + 1, sounds);

        // A tap in the sky thunders at once; with sounds off it stays silent.
        tap(100, 200);
        assertEquals(before + 2, sounds);
        prefs().edit().putBoolean("pref_sounds", false).commit();
        frames(70, 33);
        tap(100, 200);
        assertEquals(before + 2, sounds);
    }

    AnimClip current() throws Exception {
        return (AnimClip) field(field(layer(), "scheduler"), "current");
    }

    boolean playing(AnimationPriority group) throws Exception {
        HashMap<?, ?> groups = (HashMap<?, ?>) field(field(layer(), "scheduler"), "animations");
        return ((List<?>) field(groups.get(group), "animations")).contains(current());
    }

    /** Runs frames until the scheduler plays a clip of the group. */
    void playUntil(AnimationPriority group) throws Exception {
        for (int i = 0; i < 200 && !playing(group); i++) {
            frames(1, 33);
        }
        assertTrue(playing(group));
    }

    @Test
    public void thorPlaysIdleClipsAndAnswersTapsAndNotifications() throws Exception {
        prefs().edit().putString("pref_scene", "thor").commit();
        frames(5, 33);
        ThorWallpaper thor = (ThorWallpaper) layer();
        Recorder speech = new Recorder(context);
        thor.setAnnouncer(speech);
        assertTrue(playing(AnimationPriority.IDLE));

        tap((Quaternion) field(thor, "leftTarget"));
        playUntil(AnimationPriority.TOUCH);

        tap((Quaternion) field(thor, "hammerZone"));
        assertTrue(speech.spoken.get(0).startsWith("[thor_quote_"));

        // The first count is the baseline; only a rise runs the notification.
        renderer.onPanelCount(2);
        renderer.onPanelCount(1);
        renderer.onPanelCount(2);
        playUntil(AnimationPriority.NOTIFY_EMAIL);
        for (int i = 0; i < 200 && thor.notifyAlpha < 1; i++) {
            frames(1, 33);
        }
        assertEquals("notify_icon_gmail", thor.notifyIcon);
        playUntil(AnimationPriority.IDLE);
        assertNull(thor.notifyIcon);
        assertEquals(0f, thor.notifyAlpha, 0f);

        renderer.onSlideCount(4);
        renderer.onSlideCount(5);
        playUntil(AnimationPriority.NOTIFY_SMS);
        renderer.onHomeCount(0);
        renderer.onHomeCount(1);
        playUntil(AnimationPriority.NOTIFY_CALL);
    }

    @Test
    public void settingsIconFadesReturnsOnScrollAndOpensSettings() throws Exception {
        frames(2, 33);
        SceneLayer icon = (SceneLayer) field(renderer, "settingsLayer");
        Quaternion at = new Quaternion();
        at.set((Quaternion) field(icon, "touchPoint"));
        // Seen from the front, the icon sits in the top right corner.
        assertTrue(at.x > 0.5f && at.y > 0.5f);
        frames(20, 500);
        tap(at);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        renderer.onOffsetChanged(0.1f, 0.5f);
        frames(1, 33);
        tap(at);
        tap(at);
        assertEquals(WallpaperSettings.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(tracker.hits.contains("event THOR_STORE_INTERACTION/Click Settings Icon/settings/0"));
    }

    @Test
    public void batteryTintsAndSpeaksLowOnceAndFullOnCharge() throws Exception {
        frames(1, 33);
        SceneLayer scene = layer();
        Recorder speech = new Recorder(context);
        scene.setAnnouncer(speech);
        renderer.onBatteryLevel(0.14f, false);
        renderer.onBatteryLevel(0.12f, false);
        assertEquals(1, speech.spoken.size());
        assertEquals(1f, scene.color.x, 0f);
        renderer.onBatteryLevel(0.31f, false);
        renderer.onBatteryLevel(0.15f, false);
        assertEquals(2, speech.spoken.size());
        renderer.onBatteryLevel(0.9f, true);
        renderer.onBatteryLevel(1f, true);
        renderer.onBatteryLevel(1f, true);
        assertEquals(3, speech.spoken.size());
        assertEquals(0f, scene.color.w, 0f);
    }
}
