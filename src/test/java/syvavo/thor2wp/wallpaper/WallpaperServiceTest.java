package syvavo.thor2wp.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MotionEvent;

import com.google.a.a.a.al;
import com.syvavo.ads.AdTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvavo.thor2wp.Start;
import syvavo.thor2wp.market.UpsellActivity;

/** The service and its engines as Android runs them: attached, shown, scrolled, touched, told. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    /** Host setup: the phone's call log, SMS and Gmail providers, each holding some rows. */
    public static class Provider extends ContentProvider {
        static final Map<String, Integer> rows = new HashMap<String, Integer>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"canonicalName", "numUnreadConversations"});
            int n = rows.get(uri.getAuthority());
            // Gmail gives one row per label with its unread count; the others one row per item.
            if (uri.getAuthority().endsWith(".gm")) cursor.addRow(new Object[] {"^i", n});
            else for (int i = 0; i < n; i++) cursor.addRow(new Object[] {"", 0});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Application app;
    final List<Object[]> running = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Start.registerSounds(app);
        hits().clear();
        AdTracker.events.clear();
    }

    @After
    public void tearDown() {
        for (Object[] r : running) stop(r);
    }

    List<String> hits() {
        return al.a(app).a("UA-00000000-0").hits;
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
    }

    Object state(Object[] r) throws Exception {
        return Start.field(Start.field(layer(r, "activeLayer"), "scheduler"), "state");
    }

    /** Binds the service and attaches a visible engine; returns {service, engine}. */
    Object[] show(boolean preview) throws Exception {
        WallpaperService service = Robolectric.setupService(WallpaperService.class);
        android.service.wallpaper.WallpaperService.Engine engine = Start.attach(service, preview);
        engine.onVisibilityChanged(true);
        Object[] r = {service, engine};
        running.add(r);
        return r;
    }

    void stop(Object[] r) {
        LiveWallpaperEngine e = (LiveWallpaperEngine) r[1];
        e.onVisibilityChanged(false);
        e.onSurfaceDestroyed(e.getSurfaceHolder());
        e.onDestroy();
        ((WallpaperService) r[0]).onDestroy();
    }

    static Object layer(Object[] r, String name) throws Exception {
        return Start.field(((WallpaperService) r[0]).renderer, name);
    }

    @Test
    public void appliedWallpaperDrawsOnItsThreadTracksShowingAndReportsInstallOnce() throws Exception {
        Object[] r = show(false);
        Start.run(0.3f);
        assertTrue(layer(r, "activeLayer") instanceof ThorScene2);
        assertTrue(hits().contains("view Free Hammer Showing"));
        assertTrue(hits().contains("view Live Wallpaper Shown"));
        assertTrue(prefs().getBoolean("firsttimetracked", false));

        ((LiveWallpaperEngine) r[1]).onVisibilityChanged(false);
        assertTrue(hits().get(hits().size() - 1).startsWith("timing LWP display time/"));
        stop(running.remove(0));

        show(false);
        Start.run(0.1f);
        assertEquals(1, Collections.frequency(AdTracker.events, "LWP_INSTALL"));
    }

    @Test
    public void upsellOpensOnceAfterTheWallpaperIsAppliedNeverInPreview() throws Exception {
        Object[] preview = show(true);
        Start.run(0.1f);
        ((LiveWallpaperEngine) preview[1]).onVisibilityChanged(false);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(hits().toString().contains("Live Wallpaper Shown") || hits().toString().contains("timing"));
        assertFalse(prefs().getBoolean("firsttimetracked", false));
        stop(running.remove(0));

        Object[] applied = show(false);
        Start.run(0.1f);
        assertEquals(UpsellActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((LiveWallpaperEngine) applied[1]).onVisibilityChanged(false);
        ((LiveWallpaperEngine) applied[1]).onVisibilityChanged(true);
        stop(running.remove(0));
        show(false);
        Start.run(0.1f);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scrollingTouchesAndBatteryReachTheScene() throws Exception {
        prefs().edit().putString("pref_scene", "thor").commit();
        Object[] r = show(false);
        LiveWallpaperEngine engine = (LiveWallpaperEngine) r[1];
        Start.run(0.3f);
        ThorWallpaper thor = (ThorWallpaper) layer(r, "activeLayer");
        SettingsButton icon = (SettingsButton) layer(r, "settingsLayer");

        float alpha = icon.iconAlpha;
        engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -270, 0);
        engine.onOffsetsChanged(1f, 0, 0.25f, 0, -540, 0);
        assertEquals(alpha + 0.5f, icon.iconAlpha, 1e-6f);
        Start.run(1);
        assertTrue(thor.cameraMotion.getLookAngle() > 40);

        int sounds = Start.sounds;
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 100, 0));
        assertEquals(sounds + 1, Start.sounds);

        // 7 of 50 is 14%: the tint turns red and the low battery is announced.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 7)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, thor.color.x, 0f);
        assertEquals(sounds + 2, Start.sounds);
    }

    void rise(String authority, Uri uri) {
        Provider.rows.put(authority, Provider.rows.get(authority) + 1);
        app.getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCountRiseRunsItsNotificationWhileItsPreferenceIsOn() throws Exception {
        for (String a : new String[] {"call_log", "sms", "com.google.android.gm"}) {
            Robolectric.setupContentProvider(Provider.class, a);
            Provider.rows.put(a, 2);
        }
        shadowOf(AccountManager.get(app)).addAccount(new Account("a@example.com", "com.google"));
        prefs().edit().putString("pref_scene", "thor").commit();
        Object[] r = show(false);
        Start.run(0.3f);

        rise("sms", Uri.parse("content://sms/inbox/3"));
        assertEquals(AnimationPriority.NOTIFY_SMS, state(r));
        rise("com.google.android.gm", Uri.parse("content://com.google.android.gm/a@example.com/labels"));
        assertEquals(AnimationPriority.NOTIFY_EMAIL, state(r));
        rise("call_log", CallLog.Calls.CONTENT_URI);
        assertEquals(AnimationPriority.NOTIFY_CALL, state(r));

        prefs().edit().putBoolean("pref_sms", false).commit();
        rise("sms", Uri.parse("content://sms/inbox/4"));
        assertEquals(AnimationPriority.NOTIFY_CALL, state(r));
    }
}
