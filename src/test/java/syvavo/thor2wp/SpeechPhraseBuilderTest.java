/*
 * Robolectric tests of SpeechPhraseBuilder. They run through a Recorder subclass that copies each
 * key list handed to speak and counts finished callbacks, while the real player still plays. Most
 * tests call an announce method, check the recorded keys or their tail, then call finish() to
 * advance the main looper so the speech ends. Without that step the next announcement is refused,
 * since only one plays at a time. Other tests call the phrase-building and date helpers directly,
 * and they loop where the builder chooses phrases at random.
 */
package syvavo.thor2wp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import valrarix._syvavo.SpeechListener;
import valrarix._syvavo.weather.WeatherData;

@RunWith(RobolectricTestRunner.class)
public class SpeechPhraseBuilderTest {

    /** Records what the builder asks to speak; the real player still plays it. */
    static class Recorder extends SpeechPhraseBuilder implements SpeechListener {
        List<String> keys;
        int finished;

        /**
         * Registering itself as listener here means finished counts every end of speech from the
         * first one on.
         */
        Recorder(Context context) {
            super(context);
            setListener(this);
        }

        @Override
        public boolean speak(List<String> keys) {
            // Copying means later changes by the caller don't alter what the test inspects. keys
            // stays null until the first call to speak.
            this.keys = new ArrayList<String>(keys);
            return super.speak(keys);
        }

        @Override
        public void onSpeechFinished() {
            finished++;
        }
    }

    Context context;
    Recorder speech;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Host setup: Robolectric plays a data source only once told its length.
        for (Field f : R.raw.class.getFields()) {
            // Registers a 100 ms length under an android.resource URI built from each R.raw
            // field's id.
            DataSource source = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + f.getInt(null));
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        speech = new Recorder(context);
    }

    static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so each calendar is exactly the given minute.
        // Months count from zero, so 5 is June.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c;
    }

    void finish() {
        // Five seconds of looper time lets the 100 ms sounds of the last announcement end, so the
        // next one may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Every key spoken names a sound resource. */
    void assertPlayable(List<String> keys) {
        for (String key : keys)
            assertNotEquals(key, 0, context.getResources().getIdentifier(key, "raw", context.getPackageName()));
    }

    List<String> tail(int n) {
        // The last n keys of the latest announcement. The time tests check the time phrases at the
        // end and not what comes before them.
        return speech.keys.subList(speech.keys.size() - n, speech.keys.size());
    }

    @Test
    public void timeIn24And12HourForms() {
        // The second argument picks the 24-hour form: 14:00 becomes hour 14, hundred, hours, after
        // one leading key.
        assertTrue(speech.announceTimeWithOptions(at(2023, 5, 7, 14, 0), true, false));
        assertEquals(Arrays.asList("thor_time_hour_14", "thor_time_hundred", "thor_time_hours"), tail(3));
        assertEquals(4, speech.keys.size());
        finish();

        // Repeated 20 times because the builder may word a time in more than one way, and every
        // pass must match an accepted form.
        for (int i = 0; i < 20; i++) {
            speech.announceTimeWithOptions(at(2023, 5, 7, 14, 7), false, false);
            assertEquals(Arrays.asList("thor_time_hour_2", "thor_time_min_7", "thor_time_pm"), tail(3));
            finish();
            // Midnight in 12-hour form is hour 12 then am, with no minute key.
            speech.announceTimeWithOptions(at(2023, 5, 7, 0, 0), false, false);
            assertEquals(Arrays.asList("thor_time_hour_12", "thor_time_am"), tail(2));
            finish();
            // 12:55 may end either as hour 12, minute 55, pm or as hour 1, pm, so both are
            // accepted.
            speech.announceTimeWithOptions(at(2023, 5, 7, 12, 55), false, false);
            assertTrue(tail(2).equals(Arrays.asList("thor_time_hour_1", "thor_time_pm"))
                    || tail(3).equals(Arrays.asList("thor_time_hour_12", "thor_time_min_55", "thor_time_pm")));
            finish();
            // Before noon and midnight, "quarter to", "ten of" and "five of" 12 are in the next half of the day.
            for (int hour = 11; hour < 24; hour += 12)
                for (int minute = 45; minute < 60; minute += 5) {
                    speech.announceTimeWithOptions(at(2023, 5, 7, hour, minute), false, false);
                    // For 11:45 to 11:55 the current half is am and the next is pm. For 23:45 to
                    // 23:55 it is pm then am, since the next 12 is midnight.
                    String now = hour == 11 ? "thor_time_am" : "thor_time_pm", next = hour == 11 ? "thor_time_pm" : "thor_time_am";
                    // The whole key list is the failure message, so a failure shows what was
                    // spoken.
                    assertTrue(speech.keys.toString(), tail(2).equals(Arrays.asList("thor_time_hour_12", next))
                            || tail(3).equals(Arrays.asList("thor_time_hour_11", "thor_time_min_" + minute, now)));
                    finish();
                }
        }
    }

    @Test
    public void everyTimeKeyHasASound() {
        // Every minute of the day runs three times, 24-hour form only on the first pass, so each
        // wording has more than one chance to produce a key with no sound.
        for (int hour = 0; hour < 24; hour++)
            for (int minute = 0; minute < 60; minute++)
                for (int i = 0; i < 3; i++) {
                    List<String> keys = new ArrayList<String>();
                    // Each pass builds a fresh list, and the only check is that every key in it
                    // names a sound.
                    speech.addTimePhrases(keys, at(2023, 5, 7, hour, minute), i == 0, false);
                    assertPlayable(keys);
                }
    }

    @Test
    public void weatherPicksAPhraseOrTheReading() {
        // A null reading speaks nothing: the result is false and keys is still null, so speak was
        // never called.
        assertFalse(speech.announceWeather(null, true));
        assertNull(speech.keys);

        WeatherData weather = new WeatherData();
        // The test expects thor_weather_rain from "Rain", so the capital letter must not stop the
        // condition matching.
        weather.condition = "Rain";
        weather.temperatureCelsius = 21;
        // With the second argument false, the reading must use the Fahrenheit value, which is why
        // degrees_70 is expected.
        weather.temperatureFahrenheit = 70;
        Set<String> first = new HashSet<String>();
        // Sixty tries let each randomly chosen opening turn up, and the set of first keys must be
        // exactly the three openings.
        for (int i = 0; i < 60; i++) {
            assertTrue(speech.announceWeather(weather, false));
            first.add(speech.keys.get(0));
            // A temperature reading is followed by its degrees key. The other two openings are
            // checked to stand alone.
            if (speech.keys.get(0).equals("thor_weather_temperature_is"))
                assertEquals("thor_weather_degrees_70", speech.keys.get(1));
            else
                assertEquals(1, speech.keys.size());
            finish();
        }
        assertEquals(new HashSet<String>(Arrays.asList("thor_weather_rain", "thor_weather_hot", "thor_weather_temperature_is")), first);
    }

    @Test
    public void weatherRules() {
        WeatherData weather = new WeatherData();
        // A sunny night: across every temperature and both unit choices, thor_weather_clear must
        // never appear.
        weather.condition = "sunny";
        weather.isNight = true;
        // Both units are set to t from -130 to 130, so the expected numbers are the same whichever
        // unit i % 2 selects.
        for (int t = -130; t <= 130; t++) {
            weather.temperatureCelsius = t;
            weather.temperatureFahrenheit = t;
            for (int i = 0; i < 4; i++) {
                List<String> keys = new ArrayList<String>();
                speech.addWeatherPhrases(keys, weather, i % 2 == 0);
                assertPlayable(keys);
                assertFalse(keys.contains("thor_weather_clear"));
                // A single key is a hot or cold remark: hot when t is above 60, cold otherwise.
                if (keys.size() == 1)
                    assertEquals(t > 60 ? "thor_weather_hot" : "thor_weather_cold", keys.get(0));
                // Combined with the check above, past 120 only thor_weather_hot may be spoken and
                // below -120 only thor_weather_cold.
                if (t < -120 || t > 120)
                    assertEquals(1, keys.size());
                // At -5 the sign may be said as negative or minus right after the opening, or as
                // below anywhere, and the number is the unsigned degrees_5.
                if (t == -5 && keys.size() > 1) {
                    String sign = keys.get(1);
                    assertTrue(sign.equals("thor_weather_negative") || sign.equals("thor_weather_minus")
                            || keys.contains("thor_weather_below"));
                    assertTrue(keys.contains("thor_weather_degrees_5"));
                }
            }
        }
    }

    @Test
    public void announcementsSetFlagsAndResetClearsThem() {
        // Each event announcement speaks one fixed key, except missed call, which picks one of
        // thor_missedcall_1 to 3.
        assertTrue(speech.announceBatteryLow());
        assertEquals(Arrays.asList("thor_battery_low"), speech.keys);
        finish();
        assertTrue(speech.announceBatteryFull());
        assertEquals(Arrays.asList("thor_battery_full"), speech.keys);
        finish();
        assertTrue(speech.announceEmail());
        assertEquals(Arrays.asList("thor_email"), speech.keys);
        finish();
        assertTrue(speech.announceSms());
        assertEquals(Arrays.asList("thor_sms"), speech.keys);
        finish();
        assertTrue(speech.announceMissedCall());
        assertTrue(speech.keys.get(0).matches("thor_missedcall_[123]"));
        finish();
        assertTrue(speech.announceClockAppWidget());
        assertEquals(Arrays.asList("thor_clockappwidget_active"), speech.keys);
        finish();
        assertTrue(speech.announceStickerAppWidget());
        assertEquals(Arrays.asList("thor_stickerappwidget_active"), speech.keys);
        finish();
        // A hundred quotes give the random choice a chance to reach many quote keys, and each must
        // name a sound.
        for (int i = 0; i < 100; i++) {
            assertTrue(speech.announceQuote());
            assertPlayable(speech.keys);
            finish();
        }
        // Every announcement above has left its own spoken flag set. No flag is checked for
        // battery full.
        assertTrue(speech.batteryLowSpoken && speech.emailSpoken && speech.smsSpoken && speech.missedCallSpoken
                && speech.clockWidgetSpoken && speech.stickerWidgetSpoken);

        // On the builder, resetFlags must clear all six flags as well as stop speech.
        speech.resetFlags();
        assertFalse(speech.batteryLowSpoken || speech.emailSpoken || speech.smsSpoken || speech.missedCallSpoken
                || speech.clockWidgetSpoken || speech.stickerWidgetSpoken);
    }

    @Test
    public void listenerHearsTheEndOnce() {
        // 14:00 in 24-hour form is four sounds of 100 ms, so 400 ms of looper time in all.
        assertTrue(speech.announceTimeWithOptions(at(2023, 5, 7, 14, 0), true, false));
        assertTrue(speech.isSpeaking());
        // While the time plays, announceEmail is refused and emailSpoken stays false, so a refused
        // announcement is not marked as spoken.
        assertFalse("one announcement at a time", speech.announceEmail());
        assertFalse(speech.emailSpoken);
        // At 250 ms the third of the four sounds is playing, so speech is still on and finished is
        // still 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue("four phrases of 100 ms each", speech.isSpeaking());
        assertEquals(0, speech.finished);
        finish();
        assertFalse(speech.isSpeaking());
        // One callback for the whole list, not one per sound.
        assertEquals(1, speech.finished);

        // resetFlags stops the speech: the listener is not told, and speaking can start again.
        speech.announceQuote();
        speech.resetFlags();
        assertFalse(speech.isSpeaking());
        finish();
        assertEquals(1, speech.finished);
        assertTrue(speech.announceEmail());
    }

    /**
     * Passes the weekday Calendar computes for the date, along with the day, zero-based month and
     * year that isEaster takes.
     */
    boolean easter(int year, int month, int day) {
        Calendar c = at(year, month, day, 12, 0);
        return speech.isEaster(day, c.get(Calendar.DAY_OF_WEEK), month, year);
    }

    @Test
    public void easterInKnownYears() {
        // Easter Sundays as year, zero-based month, day: {2024, 2, 31} is 31 March 2024 and {2100,
        // 2, 28} is 28 March 2100.
        int[][] dates = {{2000, 3, 23}, {2008, 2, 23}, {2011, 3, 24}, {2019, 3, 21}, {2024, 2, 31}, {2025, 3, 20}, {2038, 3, 25}, {2100, 2, 28}};
        for (int[] d : dates) {
            assertTrue(d[0] + "", easter(d[0], d[1], d[2]));
            Calendar week = at(d[0], d[1], d[2], 12, 0);
            // The same weekday a week later must fail, so a check that accepted any Sunday near
            // the date would not pass.
            week.add(Calendar.DAY_OF_MONTH, 7);
            assertFalse(easter(d[0], week.get(Calendar.MONTH), week.get(Calendar.DAY_OF_MONTH)));
        }
    }

    @Test
    public void solsticeEquinoxAndSundayHolidays() {
        // Month 11 is December. The solstice day is exact: 21 December in 2000 and 2024, 22
        // December in 2023, and 21 December 2023 is rejected.
        assertTrue(speech.isSolstice(21, 11, 2000));
        assertTrue(speech.isSolstice(22, 11, 2023));
        assertFalse(speech.isSolstice(21, 11, 2023));
        assertTrue(speech.isSolstice(21, 11, 2024));
        // Month 2 is March: the equinox falls on 20 March in both 2000 and 2024, and 21 March 2024
        // is rejected.
        assertTrue(speech.isOstara(20, 2, 2000));
        assertTrue(speech.isOstara(20, 2, 2024));
        assertFalse(speech.isOstara(21, 2, 2024));
        // Month 10 is November. The 28th lies in the 22nd to 28th span where a fourth Thursday
        // falls, and the 21st does not. The weekday is passed in, not computed.
        assertTrue(speech.isThanksgiving(28, Calendar.THURSDAY, 10));
        assertFalse(speech.isThanksgiving(21, Calendar.THURSDAY, 10));
        // Month 4 is May: Sunday the 12th lies in the 8th to 14th span of a second Sunday, and the
        // 5th does not. Month 5 is June: the 16th lies in the 15th to 21st span of a third Sunday,
        // and the 9th does not.
        assertTrue(speech.isMothersDay(12, Calendar.SUNDAY, 4));
        assertFalse(speech.isMothersDay(5, Calendar.SUNDAY, 4));
        assertTrue(speech.isFathersDay(16, Calendar.SUNDAY, 5));
        assertFalse(speech.isFathersDay(9, Calendar.SUNDAY, 5));
    }

    @Test
    public void thurseblotIsTheJanuaryFullMoon() {
        // January full moons (UTC day, hour, minute) spread over the day. The check samples each
        // January day at today's time of day, so it finds the day whose sample lies in the phase
        // window 0.49 to 0.51, in some of these years, and never a day far from it. In these years
        // that window reaches up to 8.1 h either side of the full moon.
        int[][] fullMoons = {{2017, 12, 11, 34}, {2019, 21, 5, 16}, {2020, 10, 19, 21}, {2021, 28, 19, 16},
                {2022, 17, 23, 48}, {2023, 6, 23, 8}, {2024, 25, 17, 54}, {2025, 13, 22, 27}, {2026, 3, 10, 3}};
        // The default zone is set to UTC because the listed moments are UTC. finally restores it
        // so other tests keep their zone.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            int found = 0;
            for (int[] moon : fullMoons)
                for (int day = 1; day <= 31; day++)
                    if (speech.isThurseblot(day, Calendar.JANUARY, moon[0])) {
                        // sample keeps the current clock time with only the date set, so off is
                        // the gap between that sampled moment and the full moon.
                        Calendar sample = Calendar.getInstance();
                        sample.set(moon[0], Calendar.JANUARY, day);
                        long off = sample.getTimeInMillis() - at(moon[0], 0, moon[1], moon[2], moon[3]).getTimeInMillis();
                        // 510 minutes is 8.5 h, a little over the 8.1 h window, so only a day
                        // whose sample lies near the full moon passes.
                        assertTrue(moon[0] + "-01-" + day, Math.abs(off) < 510 * 60 * 1000L);
                        found++;
                    }
            // At least one year must hit, though a sample time far from every full moon may miss
            // in some years.
            assertTrue(found > 0);
            // A day outside January must never count.
            assertFalse(speech.isThurseblot(25, Calendar.FEBRUARY, 2024));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void holidayRateLimit() {
        // Month 1 is February: 9:00 on 14 February 2023.
        Calendar valentine = at(2023, 1, 14, 9, 0);
        List<String> keys = new ArrayList<String>();
        // The last argument turns the limit on. The calendar doesn't move inside the loop, so all
        // hundred calls share one moment.
        for (int i = 0; i < 100; i++)
            speech.addHolidayPhrases(keys, valentine, true);
        assertEquals("one a minute at first", Arrays.asList("thor_holiday_valentines_day"), keys);

        // A 61-second step allows the second phrase but not the third, so the wait grows after
        // each phrase.
        valentine.add(Calendar.SECOND, 61);
        for (int i = 0; i < 100; i++)
            speech.addHolidayPhrases(keys, valentine, true);
        assertEquals(2, keys.size());

        valentine.add(Calendar.SECOND, 61);
        for (int i = 0; i < 100; i++)
            speech.addHolidayPhrases(keys, valentine, true);
        assertEquals("the third needs more than two minutes", 2, keys.size());

        // Twelve hourly steps would leave room for many more phrases, yet the day's total stops at
        // ten.
        for (int hour = 0; hour < 12; hour++) {
            valentine.add(Calendar.HOUR, 1);
            for (int i = 0; i < 100; i++)
                speech.addHolidayPhrases(keys, valentine, true);
        }
        assertEquals("ten a day", 10, keys.size());

        // With the last argument false the phrase is added even past the daily cap.
        speech.addHolidayPhrases(keys, valentine, false);
        assertEquals("unlimited when asked", 11, keys.size());

        keys.clear();
        // Month 9 is October. The count is per day, so Halloween's first call passes even though
        // Valentine's cap was reached.
        Calendar halloween = at(2023, 9, 31, 9, 0);
        for (int i = 0; i < 100; i++)
            speech.addHolidayPhrases(keys, halloween, true);
        assertEquals("a new day starts over", Arrays.asList("thor_holiday_halloween"), keys);

        keys.clear();
        // 30 October has no holiday phrase even with no limit.
        speech.addHolidayPhrases(keys, at(2023, 9, 30, 9, 0), false);
        assertTrue(keys.isEmpty());

        // Through the clock's call: the time, then Easter's phrase on a coin flip.
        Calendar easter = at(2024, 2, 31, 10, 0);
        boolean holiday = false;
        for (int i = 0; i < 100 && !holiday; i++) {
            assertTrue(speech.announceTimeWithOptions(easter, true, true));
            holiday = speech.keys.get(speech.keys.size() - 1).equals("thor_holiday_easter");
            assertPlayable(speech.keys);
            finish();
        }
        assertTrue(holiday);
    }
}
