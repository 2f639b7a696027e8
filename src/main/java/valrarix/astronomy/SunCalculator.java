/*
 * setLocation stores the observer's coordinates. calculate turns a minute of the day into a UTC
 * minute on today's day of year, computes the sun's elevation from the fractional-year formulas,
 * and classifies it. The getters return the result of the last calculate, so calls go setLocation,
 * calculate, then getters. Before any calculate, the getters report day with no twilight.
 */
package valrarix.astronomy;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The sun's height at a place on today's date, at a minute of the day (NOAA's solar position
 * formulas). Day while the sun's upper edge is above the horizon, night once its centre is 6 degrees
 * below (end of civil twilight), twilight between.
 */
public class SunCalculator {
    public static final int SUN_NIGHT = 0;
    public static final int SUN_DAY = 1;
    public static final int SUN_TWILIGHT = 2;

    public static final int TWILIGHT_NONE = -1;
    /** Evening: from sunset to night. */
    public static final int TWILIGHT_DUSK = 0;
    /** Morning: from night to sunrise. */
    public static final int TWILIGHT_DAWN = 1;

    private static final double HORIZON = -0.833;
    private static final double CIVIL_TWILIGHT = -6.0;

    private float latitude;
    private float longitude;
    private int sunState = SUN_DAY;
    private int twilightState = TWILIGHT_NONE;
    private float twilightProgress;

    public void setLocation(final float latitude, final float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @param minuteOfDay - 0 to 1439
     * @param localTime - minuteOfDay is in the default time zone; else in UTC
     */
    public void calculate(final int minuteOfDay, final boolean localTime) {
        final Calendar today = Calendar.getInstance(localTime ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        int day = today.get(Calendar.DAY_OF_YEAR);
        int minutes = minuteOfDay;
        // Subtracting the zone offset turns local minutes into UTC minutes: 600 local at UTC+2
        // gives 600 - 120 = 480.
        if (localTime) {
            minutes -= today.getTimeZone().getOffset(today.getTimeInMillis()) / 60000;
        }
        // Crossing midnight moves the day as well: 60 local at UTC+2 gives -60, which becomes 1380
        // on the previous day.
        if (minutes < 0) {
            minutes += 1440;
            day--;
        } else if (minutes >= 1440) {
            minutes -= 1440;
            day++;
        }

        final double gamma = 2.0 * Math.PI / 365.0 * (day - 1 + (minutes / 60.0 - 12.0) / 24.0);
        final double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        final double declination = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        // One degree of hour angle is 4 minutes of solar time, and subtracting 180 puts 0 at solar
        // noon. Each degree of east longitude adds 4 minutes.
        double hourAngle = (minutes + equationOfTime + 4.0 * longitude) / 4.0 - 180.0;
        // Folds the angle into -180 to 180: 200 gives (740 % 360) - 180 = -160.
        hourAngle = ((hourAngle + 540.0) % 360.0) - 180.0;
        final double lat = Math.toRadians(latitude);
        final double cosZenith = Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(Math.toRadians(hourAngle));
        // Clamping stops rounding from pushing cosZenith past ±1, where acos would return NaN.
        final double elevation = 90.0 - Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosZenith))));

        if (elevation > HORIZON) {
            sunState = SUN_DAY;
            twilightState = TWILIGHT_NONE;
            twilightProgress = 0.0f;
        } else if (elevation < CIVIL_TWILIGHT) {
            sunState = SUN_NIGHT;
            twilightState = TWILIGHT_NONE;
            twilightProgress = 0.0f;
        } else {
            sunState = SUN_TWILIGHT;
            // After solar noon the sun sinks: dusk; before it, dawn. Progress runs 0 to 1 through each.
            final float sunk = (float) ((HORIZON - elevation) / (HORIZON - CIVIL_TWILIGHT));
            twilightState = (hourAngle > 0.0) ? TWILIGHT_DUSK : TWILIGHT_DAWN;
            twilightProgress = (twilightState == TWILIGHT_DUSK) ? sunk : 1.0f - sunk;
        }
    }

    public int getSunState() {
        return sunState;
    }

    public int getTwilightState() {
        return twilightState;
    }

    public float getTwilightProgress() {
        return twilightProgress;
    }
}
