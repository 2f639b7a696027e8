/*
 * Turns a Calendar's instant into Julian centuries, builds the moon's mean elongation plus
 * periodic correction terms in degrees, wraps the result into 0 to 360, and divides by 360.
 */
package valrarix.astronomy;

import java.util.Calendar;

/**
 * The moon's phase: how far the moon has run from the sun along the sky, as a fraction of its
 * cycle. 0 is new moon, 0.5 full moon. Mean elongation with the main periodic terms, good to
 * about an hour of the true moment.
 */
public class MoonPhase
{
	public static float getPhase(Calendar calendar)
	{
		// Julian centuries from 2000 January 1.5
		double t = (calendar.getTimeInMillis() / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;
		
		double d = Math.toRadians(297.8501921 + 445267.1114034 * t);
		double m = Math.toRadians(357.5291092 + 35999.0502909 * t);
		double mm = Math.toRadians(134.9633964 + 477198.8675055 * t);
		
		double elongation = Math.toDegrees(d) + 6.289 * Math.sin(mm) - 2.100 * Math.sin(m) + 1.274 * Math.sin(2 * d - mm)
				+ 0.658 * Math.sin(2 * d) + 0.214 * Math.sin(2 * mm) + 0.110 * Math.sin(d);
		
		// Java's % keeps the sign of the dividend, so a date before 2000 can leave a negative
		// remainder. Adding 360 moves it into 0 to 360.
		elongation %= 360.0;
		
		if (elongation < 0)
			elongation += 360.0;
		
		return (float)(elongation / 360.0);
	}
}
