/*
 * Runs ClockAppWidget end to end, with the shadow AppWidgetManager playing the home screen.
 * ClockAppWidgetService is built from the service intent the provider started, and each later
 * intent, whether from a tap, a finished screen or a removal, is replayed into it by hand through
 * onStartCommand. A test first sets the purchase state with buy(), then calls place(), then
 * optionally sets a location, a weather file and settings. It then calls updateAppWidgets with a
 * fixed UTC time from at() and reads views back by content description or drawable id. place()
 * must run before every helper that reads id or service.
 */
package syvavo.thor2wp.appwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;

import com.google.a.a.a.al;
import com.syvavo.billing.StoreBilling;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import syvavo.thor2wp.R;
import syvavo.thor2wp.market.PromoActivity;
import syvavo.thor2wp.market.PurchaseState;
import valrarix._engine30.appwidget.AppWidgetService;

/** The clock widget as the home screen runs it: placed through its provider, kept by its service. */
@RunWith(RobolectricTestRunner.class)
public class ClockAppWidgetTest {
    /**
     * The helpers share these fields. Only place() sets id and service, except that the reload
     * test replaces service.
     */
    Application app;
    ShadowAppWidgetManager home;
    ClockAppWidgetService service;
    int id;

    @Before
    public void setUp() throws Exception {
        // With the default zone set to UTC, at() and the widget's formatted time agree, so at(6,
        // 5) shows as 6:05 AM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        home = shadowOf(AppWidgetManager.getInstance(app));
        StoreBilling.reset();
        // Calling restore() after the reset makes PurchaseState drop purchases left over from
        // earlier tests.
        PurchaseState.restore();
        // Host setup: Robolectric plays a sound only once told its length.
        for (Field f : R.raw.class.getFields()) {
            // Each raw resource's android.resource URI gets a 100 ms duration and no preparation
            // delay, so the shadow MediaPlayer can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + f.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /**
     * Tests call this before place() to get an unlocked widget, or between configuration screens
     * to unlock the settings.
     */
    void buy() {
        StoreBilling.markPurchased(PurchaseState.CLOCK_WIDGET);
        PurchaseState.restore();
    }

    /** The home screen places a widget: its provider starts the service, which draws it. */
    void place() {
        // createWidget runs the provider's update, which starts the service. That queued intent
        // becomes the first start command, with startId 1.
        id = home.createWidget(ClockAppWidgetProvider.class, R.layout.appwidget_clock_promo_layout);
        service = Robolectric.buildService(ClockAppWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    ClockAppWidget widget() {
        // The cast expects the service to hold a ClockAppWidget for this id.
        return (ClockAppWidget) service.getAppWidget(id);
    }

    View view(int viewId) {
        return home.getViewFor(id).findViewById(viewId);
    }

    String text(int viewId) {
        // String.valueOf turns a missing description into the text null, so an assertion fails
        // instead of throwing.
        return String.valueOf(view(viewId).getContentDescription());
    }

    int image(int viewId) {
        return shadowOf(((ImageView) view(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** A tap sends the view's PendingIntent, which Android hands to the service. */
    void tap(int viewId) {
        // performClick returns true only if the view has a click handler, so a tap also checks
        // that the view is clickable. The intent it sent is then replayed with startId 2.
        assertTrue(view(viewId).performClick());
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    }

    /** The configuration screen for this widget, opened as the home screen opens it. */
    ActivityController<ClockAppWidgetConfigurationActivity> configuration() {
        // Only the widget id is passed, as the home screen does; there is no unlock-request extra
        // like the one a promo tap adds.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<ClockAppWidgetConfigurationActivity> c = Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    void click(ClockAppWidgetConfigurationActivity activity, int... positions) {
        for (int position : positions) {
            // Positions are list rows. As these tests use them, row 0 is 24-hour, row 2 is sound
            // and row 3 is announce hour.
            activity.getListView().performItemClick(null, position, 0);
        }
    }

    /** Finishes the screen; Android hands the settings to the service. */
    void finish(Activity activity) {
        activity.finish();
        // Finishing makes the screen start the service with its settings, and that intent is
        // passed in with startId 3.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
    }

    /** Settings of a widget already placed, handed back by its configuration screen. */
    void configure(boolean use24Hour, boolean useCelsius, boolean useSound, boolean announceHour) {
        // Builds the ACTION_CONFIGURE intent by hand, including the current purchase flag, so
        // tests can change settings without opening the screen.
        service.onStartCommand(new Intent(app, ClockAppWidgetService.class).setAction(AppWidgetService.ACTION_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("appwidgetclock24hour", use24Hour)
                .putExtra("appwidgetclockusecelsius", useCelsius).putExtra("appwidgetclockusesound", useSound)
                .putExtra("appwidgetclockannouncehour", announceHour).putExtra("appwidgetclockpurchased", PurchaseState.isClockWidgetPurchased()), 0, 3);
    }

    void locate(double latitude, double longitude) {
        // Gives the network provider a last known location. With it, the widget's night state
        // follows the sun; without it, night follows the fixed hours.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1000L);
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    void observe(String observations) throws Exception {
        // Overwrites weather_observations.csv in the files directory. As the tests write it, each
        // row holds two coordinates, a condition and a Fahrenheit temperature.
        try (FileWriter writer = new FileWriter(app.getFilesDir() + "/weather_observations.csv")) {
            writer.write(observations);
        }
    }

    /** Monday 1 January 2024 at that time, UTC. */
    static long at(int hour, int minute) {
        // clear() zeroes seconds and milliseconds. Calendar is lenient, so at(0, minute) with
        // minute up to 1439 rolls over into hours; for example, at(0, 390) is 06:30.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 1, hour, minute);
        return c.getTimeInMillis();
    }

    void speechEnds() {
        // Advances fake time by three seconds on the main looper, which the tests rely on to let a
        // pending announcement finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    List<String> hits() {
        return al.a(app).a("UA-00000000-0").hits;
    }

    @Test
    public void unpaidShowsThePromoAndATapOpensConfigurationWithTheUnlockRequest() {
        place();
        assertEquals("Tap to unlock the clock widget", text(R.id.appwidget_clock_promo));
        tap(R.id.appwidget_clock_promo_background);
        Intent config = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAppWidgetConfigurationActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.getBooleanExtra("appwidgetclockrequestunlock", false));
        // The screen answers the request with the store; the billing stand-in leaves it unpaid.
        ClockAppWidgetConfigurationActivity activity = Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class, config).setup().get();
        assertEquals(PromoActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Nothing was bought, so redrawing at noon keeps the promo text.
        service.updateAppWidgets(at(12, 0));
        assertEquals("Tap to unlock the clock widget", text(R.id.appwidget_clock_promo));
    }

    @Test
    public void boughtShowsTimeDateSunBackgroundAndClampedWeather() throws Exception {
        buy();
        place();
        // 90 degrees east: the sun stands high at 06:00 UTC and is down at 14:00 UTC, against the fixed hours.
        locate(1.0, 90.0);
        observe("1.5,89.0,rain,250F\n");
        configure(false, false, false, false);
        // In 12-hour form 06:05 shows as 6:05 AM, with no leading zero, and the date as MON, JAN
        // 1.
        service.updateAppWidgets(at(6, 5));
        assertEquals("6:05 AM", text(R.id.appwidget_clock_time));
        assertEquals("MON, JAN 1", text(R.id.appwidget_clock_date));
        assertEquals(R.drawable.widget_bg_day, image(R.id.appwidget_clock_background));
        // 250F is displayed as 199, so the shown temperature is capped there.
        assertEquals("199\u00B0", text(R.id.appwidget_clock_weather_temperature));
        assertNotNull(((ImageView) view(R.id.appwidget_clock_weather_condition)).getDrawable());

        configure(true, true, false, false);
        service.updateAppWidgets(at(14, 0));
        assertEquals("14:00", text(R.id.appwidget_clock_time));
        assertEquals(R.drawable.widget_bg_night, image(R.id.appwidget_clock_background));
        // Conversion happens before the cap: (250 − 32) × 5 / 9 ≈ 121.1 shows as 121, which is
        // under 199.
        assertEquals("121\u00B0", text(R.id.appwidget_clock_weather_temperature));

        // Midnight is 12 AM, or 0 in 24-hour form.
        service.updateAppWidgets(at(0, 7));
        assertEquals("0:07", text(R.id.appwidget_clock_time));
        configure(false, false, false, false);
        service.updateAppWidgets(at(0, 7));
        assertEquals("12:07 AM", text(R.id.appwidget_clock_time));
    }

    @Test
    public void tapsSpeakOpenConfigurationAndTheClockAppAndTheHourIsAnnounced() throws Exception {
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "clock.app";
        clock.activityInfo.name = "clock.app.Alarms";
        // A resolver for ACTION_SHOW_ALARMS gives the background tap a clock app to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        buy();
        place();
        observe("0,0,sunny,70F\n");
        configure(false, false, true, true);
        service.updateAppWidgets(at(10, 30));
        // Sound and the hour announcement are on, yet a plain update at 10:30 says nothing.
        assertFalse(widget().announcer.isSpeaking());

        tap(R.id.appwidget_clock_time);
        assertTrue(widget().announcer.isSpeaking());
        // A weather tap while the time is still being spoken is dropped, so no weather hit is
        // recorded.
        tap(R.id.appwidget_clock_weather_temperature);
        assertFalse("nothing while pending", hits().toString().contains("weather"));
        speechEnds();
        tap(R.id.appwidget_clock_weather_condition);
        assertTrue(widget().announcer.isSpeaking());
        // After speech ends, a condition tap speaks the weather; the time and weather hits both
        // end in /0.
        assertTrue(hits().toString().contains("time/0") && hits().toString().contains("weather/0"));

        // The logo opens configuration and the background opens the alarms app.
        tap(R.id.appwidget_clock_logo);
        assertEquals(ClockAppWidgetConfigurationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.appwidget_clock_background);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        speechEnds();
        // 10:59 stays silent and 11:00, the hour mark, starts the announcement.
        service.updateAppWidgets(at(10, 59));
        assertFalse(widget().announcer.isSpeaking());
        service.updateAppWidgets(at(11, 0));
        assertTrue(widget().announcer.isSpeaking());
    }

    @Test
    public void configurationSavesTheSettingsPerWidgetHandsThemBackAndRemovalClearsThem() {
        buy();
        place();
        ActivityController<ClockAppWidgetConfigurationActivity> c = configuration();
        // Rows 0 and 2 turn on 24-hour and sound. Celsius is read with a default of true, and
        // getting false proves it was stored off.
        click(c.get(), 0, 2);
        finish(c.get());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        SharedPreferences prefs = service.getPreferences();
        // Keys end in the widget id, so each widget keeps its own settings.
        assertTrue(prefs.getBoolean("pref_appwidget_clock_24hour_" + id, false));
        assertFalse(prefs.getBoolean("pref_appwidget_clock_usecelsius_" + id, true));
        assertTrue(prefs.getBoolean("pref_appwidget_clock_usesound_" + id, false));
        assertTrue(widget().getUse24Hour() && widget().getUseSound() && !widget().getAnnounceHour());

        // Reopened from the widget, the screen shows the widget's settings.
        tap(R.id.appwidget_clock_logo);
        ClockAppWidgetConfigurationActivity again = Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(again.use24Hour.isChecked() && again.useSound.isChecked() && !again.useCelsius.isChecked());

        // Deleting the widget starts the service, and that intent (startId 4) clears every key,
        // leaving the shared preferences empty.
        home.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void lockedSettingsOpenTheStoreAndAnnouncingTheHourNeedsSound() {
        place();
        ClockAppWidgetConfigurationActivity activity = configuration().get();
        // While unpaid, row 0 leaves 24-hour off and opens the store for a result.
        click(activity, 0);
        assertFalse(activity.use24Hour.isChecked());
        assertEquals(PromoActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        buy();
        activity = configuration().get();
        // Once bought, announce hour (row 3) is refused while sound is off and shows the disable
        // message. After row 2 turns sound on, row 3 stays checked.
        click(activity, 3);
        assertFalse(activity.announceHour.isChecked());
        assertEquals(app.getString(R.string.pref_appwidget_clock_announcehour_disable_message), ShadowToast.getTextOfLatestToast());
        click(activity, 2, 3);
        assertTrue(activity.announceHour.isChecked());
    }

    @Test
    public void aNewBoughtWidgetAnnouncesItsInstallOnceAcrossAReload() {
        buy();
        place();
        ActivityController<ClockAppWidgetConfigurationActivity> c = configuration();
        // Turning sound on for a newly bought widget makes it speak its install, and the
        // annouceinstall flag for this id is saved as false.
        click(c.get(), 2);
        finish(c.get());
        assertTrue(widget().announcer.isSpeaking());
        assertFalse(service.getPreferences().getBoolean("pref_appwidget_clock_annouceinstall_" + id, true));
        speechEnds();

        // The service starts again; the widget reloads its settings and is reconfigured.
        service = Robolectric.buildService(ClockAppWidgetService.class).create().get();
        tap(R.id.appwidget_clock_logo);
        finish(Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        // The reloaded widget reads the saved flag, so with sound still on it does not announce
        // the install again at 9:30.
        service.updateAppWidgets(at(9, 30));
        assertTrue(widget().getUseSound());
        assertFalse(widget().announcer.isSpeaking());
    }

    @Test
    public void nightFollowsTheSunAndTwilightElseFixedHours() {
        buy();
        place();
        ClockAppWidget clock = widget();
        // Without a location, the fixed hours make 06:30 night and 07:30 day, and 17:30 day and
        // 18:30 night.
        for (int hour = 0; hour < 24; hour++) {
            clock.updateNightState(at(hour, 30));
            assertEquals("hour " + hour, hour <= 6 || hour >= 18, clock.nightMode);
        }
        // On the equator at 0 degrees east: day from the start of dawn, night from halfway
        // through dusk.
        locate(0.5, 0.5);
        int dawn = -1, sunset = -1, darkHalf = -1, night = -1;
        boolean wasNight = true;
        // The walk records the first minute the sun state leaves 0 (dawn), the first afternoon
        // minute it leaves 1 (sunset), the first minute after sunset with twilight past half
        // (darkHalf), and the first return to 0 (night). nightMode may switch only at dawn or
        // darkHalf.
        for (int minute = 0; minute < 1440; minute++) {
            clock.updateNightState(at(0, minute));
            int sun = clock.sunCalculator.getSunState();
            if (dawn < 0 && sun != 0) dawn = minute;
            if (minute > 720 && sunset < 0 && sun != 1) sunset = minute;
            if (sunset > 0 && darkHalf < 0 && clock.sunCalculator.getTwilightProgress() > 0.5f) darkHalf = minute;
            if (sunset > 0 && night < 0 && sun == 0) night = minute;
            if (clock.nightMode != wasNight) {
                assertTrue("switch at " + minute, minute == dawn || minute == darkHalf);
                wasNight = clock.nightMode;
            }
        }
        // Dawn falls between 05:00 and 07:00 and sunset after 17:00, with dusk lasting 16 to 34
        // minutes. The walk starts at night and ends at night, having switched halfway through
        // dusk.
        assertTrue(dawn > 5 * 60 && dawn < 7 * 60 && sunset > 17 * 60 && night - sunset > 15 && night - sunset < 35);
        assertTrue(wasNight && darkHalf > sunset && darkHalf < night);
    }
}
