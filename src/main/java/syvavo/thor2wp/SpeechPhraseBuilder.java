/*
 * Assembles lists of phrase keys and passes them to the inherited speak method. Each announce
 * method fills a fresh list through its matching add method and calls speak; the battery, email,
 * SMS, missed-call and widget announcements set their spoken flag only when speak returns true,
 * and resetFlags clears those flags. Wording varies through RandomUtil choices. Time announcements
 * can append holiday phrases, picked by date tests for fixed days, nth-weekday days, a computed
 * Easter, polynomial-estimated solstice and Ostara dates and a January moon-phase day, and limited
 * per day through shared fields.
 */
package syvavo.thor2wp;

import android.content.Context;
import android.text.TextUtils;

import valrarix._syvavo.PhrasePlayer;
import valrarix._syvavo.weather.WeatherData;
import valrarix._engine30.RandomUtil;
import valrarix.astronomy.MoonPhase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SpeechPhraseBuilder
extends PhrasePlayer
{
	/**
	 * Each is set when its announcement was spoken and cleared only by resetFlags; no method here
	 * reads them.
	 */
	protected boolean batteryLowSpoken = false;
	protected boolean batteryFullSpoken = false;
	protected boolean emailSpoken = false;
	protected boolean smsSpoken = false;
	protected boolean missedCallSpoken = false;
	protected boolean clockWidgetSpoken = false;
	protected boolean stickerWidgetSpoken = false;
	/**
	 * Per-day holiday limit state: the day of month last seen, the time of the last holiday phrase
	 * and how many were added that day.
	 */
	protected int lastHolidayDay = 0;
	protected long lastHolidayTime = 0;
	protected int holidayAnnouncementCount = 0;
	
	public SpeechPhraseBuilder(Context context)
	{
		super(context);
	}
	
	protected void addBatteryLow(List<String> strings)
	{
		strings.add("thor_battery_low");
	}
	
	/**
	 * Adds a condition phrase, a hot or cold phrase, or a spoken temperature readout. Hot or cold
	 * always follows Fahrenheit above 60, whatever unit is chosen, while reliability checks the
	 * chosen unit against -120 to 120. Example: Rain at 45°F in Fahrenheit gives rain, cold and
	 * reliable, so one of thor_weather_rain, thor_weather_cold or the readout is chosen.
	 */
	protected void addWeatherPhrases(List<String> strings, WeatherData weather, boolean useCelsius)
	{
		String weatherPhrase = "";
		String temperaturePhrase = "";
		boolean isWeatherReliable = false;
		boolean announceTemperature = false;
		String condition = "";
		
		// Lowercased with the English locale so matching doesn't depend on the device language; a
		// null condition stays empty and yields no condition phrase.
		if (weather.condition != null)
			condition = weather.condition.toLowerCase(Locale.ENGLISH);
		
		// Sunny maps to a phrase only by day; at night it leaves weatherPhrase empty.
		if (weather.isNight == false)
		{
			if (TextUtils.equals(condition, "sunny"))
				weatherPhrase = "thor_weather_clear";
			else if (TextUtils.equals(condition,"rain"))
				weatherPhrase = "thor_weather_rain";
			else if (TextUtils.equals(condition, "snow"))
				weatherPhrase = "thor_weather_snow";
			else if (TextUtils.equals(condition, "icy"))
				weatherPhrase = "thor_weather_snow";
			else if (TextUtils.equals(condition, "storm"))
				weatherPhrase = "thor_weather_rain";
			else if (TextUtils.equals(condition, "thunderstorm"))
				weatherPhrase = "thor_weather_rain";
		}
		else
		{
			if (TextUtils.equals(condition, "rain"))
				weatherPhrase = "thor_weather_rain";
			else if (TextUtils.equals(condition, "snow"))
				weatherPhrase = "thor_weather_snow";
			else if (TextUtils.equals(condition, "icy"))
				weatherPhrase = "thor_weather_snow";
			else if (TextUtils.equals(condition, "storm"))
				weatherPhrase = "thor_weather_rain";
			else if (TextUtils.equals(condition, "thunderstorm"))
				weatherPhrase = "thor_weather_rain";
		}
		
		if (weather.temperatureFahrenheit > 60)
			temperaturePhrase = "thor_weather_hot";
		else
			temperaturePhrase = "thor_weather_cold";
		
		// consider weather reliable if the temperature in the chosen unit is between -120 and 120 degrees
		if (useCelsius == true)
		{
			if (weather.temperatureCelsius >= -120 && weather.temperatureCelsius <= 120)
				isWeatherReliable = true;
		}
		else if (weather.temperatureFahrenheit >= -120 && weather.temperatureFahrenheit <= 120)
			isWeatherReliable = true;
		
		// Four cases: condition phrase with a reliable temperature, condition only, reliable
		// temperature only, or neither.
		if (TextUtils.isEmpty(weatherPhrase) == false && isWeatherReliable == true)
		{
			// Case 1 speaks the condition, case 2 hot or cold, and any other value falls through
			// to the readout.
			switch (RandomUtil.nextInt(0, 3))
			{
				case 1:
					strings.add(weatherPhrase);
					announceTemperature = false;
				break;
				
				case 2:
					strings.add(temperaturePhrase);
					announceTemperature = false;
				break;
				
				default:
					announceTemperature = true;
			}
		}
		else if (TextUtils.isEmpty(weatherPhrase) == false)
		{
			// Temperature out of range, so no readout: a random choice picks hot or cold versus
			// the condition.
			if (RandomUtil.nextBoolean() == true)
			{
				strings.add(temperaturePhrase);
				
				announceTemperature = false;
			}
			else
			{
				strings.add(weatherPhrase);
				announceTemperature = false;
			}
		}
		else if (isWeatherReliable == true)
		{
			// No condition phrase: a random choice picks hot or cold versus the readout.
			if (RandomUtil.nextBoolean() == true)
			{
				strings.add(temperaturePhrase);
				
				announceTemperature = false;
			}
			else
				announceTemperature = true;
		}
		else
		{
			// Neither a condition nor a reliable temperature, so only hot or cold is added.
			strings.add(temperaturePhrase);
			
			announceTemperature = false;
		}
		
		// Readout order: thor_weather_temperature_is, an optional sign word, the magnitude key, an
		// optional unit, thor_weather_below when no sign word was used, then maybe today, tonight
		// or outside. Example: -5°C in the default sign case may give temperature_is, degrees_5,
		// celsius, below, outside.
		if (announceTemperature == true)
		{
			strings.add("thor_weather_temperature_is");
			
			boolean below_zero = false;
			
			// && binds tighter than ||, so this tests whether the chosen unit's value is below
			// zero.
			if (useCelsius == true && weather.temperatureCelsius < 0 || useCelsius == false && weather.temperatureFahrenheit < 0)
			{
				switch (RandomUtil.nextInt(0, 3))
				{
					case 1:
						strings.add("thor_weather_negative");
					break;
					
					case 2:
						strings.add("thor_weather_minus");
					break;
					
					default:
						// no sign word, so "below" is appended after the number
						below_zero = true;
				}
				
				// The value is negated so the degree key always names a magnitude, such as
				// thor_weather_degrees_12 for -12.
				if (useCelsius == false)
					strings.add(String.format(Locale.US, "thor_weather_degrees_%d", weather.temperatureFahrenheit * -1));
				else
					strings.add(String.format(Locale.US, "thor_weather_degrees_%d", weather.temperatureCelsius * -1));
			}
			else
			{
				if (useCelsius == false)
					strings.add(String.format(Locale.US, "thor_weather_degrees_%d", weather.temperatureFahrenheit));
				else
					strings.add(String.format(Locale.US, "thor_weather_degrees_%d", weather.temperatureCelsius));
			}
			
			if (RandomUtil.nextBoolean() == true)
			{
				if (useCelsius == true)
					strings.add("thor_weather_celsius");
				else
					strings.add("thor_weather_fahrenheit");
			}
			
			if (below_zero == true)
			{
				strings.add("thor_weather_below");
			}
			
			// Case 1 adds today or tonight by isNight, case 2 adds outside, and any other value
			// adds nothing.
			switch (RandomUtil.nextInt(0, 3))
			{
				case 1:
					if (weather.isNight == false)
						strings.add("thor_weather_today");
					else
						strings.add("thor_weather_tonight");
				break;
				
				case 2:
					strings.add("thor_weather_outside");
				break;
			}
		}
	}
	
	/**
	 * Collects one phrase list per holiday matching the date, then adds one chosen at random. With
	 * rateLimit, at most 10 are added per day, each needing more milliseconds since the previous
	 * one than the day's count times 60000, and an attempt adds only on a random true. Example:
	 * after 3 that day, the next needs over 180000 ms since the last. Without rateLimit a phrase
	 * is always added and only lastHolidayTime moves.
	 */
	protected void addHolidayPhrases(List<String> strings, Calendar calendar, boolean rateLimit)
	{
		List<List<String>> holidayPhrases = new ArrayList<List<String>>();
		
		int currentYear = calendar.get(Calendar.YEAR);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		long currentTime = calendar.getTimeInMillis();
		
		// Calendar months are 0-based: 1 is February, 9 October, 11 December and 0 January.
		if (currentMonth == 1 && currentDay == 14)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_valentines_day");
			holidayPhrases.add(phrases);
		}
		
		if (currentMonth == 9 && currentDay == 31)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_halloween");
			holidayPhrases.add(phrases);
		}

		if (currentMonth == 11 && currentDay == 25)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_holidays");
			holidayPhrases.add(phrases);
		}
		
		if (currentMonth == 0 && currentDay == 1)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_new_year");
			holidayPhrases.add(phrases);
		}
		
		if (isThanksgiving(currentDay, currentDayOfWeek, currentMonth) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_thanksgiving");
			holidayPhrases.add(phrases);
		}
		
		if (isMothersDay(currentDay, currentDayOfWeek, currentMonth) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_hoilday_mothers_day");
			holidayPhrases.add(phrases);
		}
		
		if (isFathersDay(currentDay, currentDayOfWeek, currentMonth) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_fathers_day");
			holidayPhrases.add(phrases);
		}

		if (isEaster(currentDay, currentDayOfWeek, currentMonth, currentYear) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_easter");
			holidayPhrases.add(phrases);
		}

		if (isSolstice(currentDay, currentMonth, currentYear) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_solstice");
			holidayPhrases.add(phrases);
		}

		if (isOstara(currentDay, currentMonth, currentYear) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_ostara");
			holidayPhrases.add(phrases);
		}

		if (isThurseblot(currentDay, currentMonth, currentYear) == true)
		{
			List<String> phrases = new ArrayList<String>();
			phrases.add("thor_holiday_thurseblot");
			holidayPhrases.add(phrases);
		}
		
		if (holidayPhrases.size() > 0)
		{
			// The day state is refreshed only on holiday dates whose day of month differs from
			// lastHolidayDay; count and lastHolidayTime restart at 0, so the first attempt of a
			// day passes the time test.
			if (currentDay != lastHolidayDay)
			{
				lastHolidayDay = currentDay;
				holidayAnnouncementCount = 0;
				lastHolidayTime = 0;
			}

			if (rateLimit)
			{

				if (holidayAnnouncementCount < 10 && (currentTime - lastHolidayTime) > (holidayAnnouncementCount * 60 * 1000))
				{
					if (RandomUtil.nextBoolean())
					{
						holidayAnnouncementCount++;
						lastHolidayTime = currentTime;

						List<String> phrases = holidayPhrases.get(RandomUtil.nextInt(0, holidayPhrases.size()));
						for (String phrase : phrases)
						{
							strings.add(phrase);
						}
					}
				}
			}
			else
			{
				lastHolidayTime = currentTime;

				List<String> phrases = holidayPhrases.get(RandomUtil.nextInt(0, holidayPhrases.size()));
				for (String phrase : phrases)
				{
					strings.add(phrase);
				}
			}
		}
	}
	
	/**
	 * Adds a spoken time in 24-hour or 12-hour style, then, if allowHoliday, rate-limited holiday
	 * phrases.
	 */
	protected void addTimePhrases(List<String> strings, Calendar calendar, boolean use24HourTime, boolean allowHoliday)
	{		
		if (use24HourTime == true)
		{
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			
			if (RandomUtil.nextBoolean() == true)
				strings.add("thor_time_now");
			else
				strings.add("thor_time_is");
			
			// A spoken o may precede single-digit hours 1 to 9, on a random choice; hour 0 never
			// gets it.
			if (hour > 0 && hour < 10 && RandomUtil.nextBoolean() == true)
				strings.add("thor_time_o");
			strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
			
			// On the hour the minutes become hundred hours, so 07:00 can give now or is, o,
			// hour_7, hundred, hours.
			if (minute == 0)
			{
				strings.add("thor_time_hundred");
				strings.add("thor_time_hours");
			}
			else
				strings.add(String.format(Locale.ENGLISH, "thor_time_min_%d", minute));
		}
		else
		{
			// Calendar.HOUR runs 0 to 11, so 0 is turned into 12 below.
			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			boolean am = false;
			
			if (calendar.get(Calendar.AM_PM) == Calendar.AM)
				am = true;
			else
				am = false;
			
			boolean usePhraseForm = false;
			
			if (RandomUtil.nextBoolean() == true)
				usePhraseForm = true;
			
			if (hour == 0)
				hour = 12;
			
			// The phrase form is chosen at random and applies only at :15, :30, :45, :50 and :55;
			// other minutes always use the plain form.
			if (usePhraseForm == true && (minute == 15 || minute == 30 || minute == 45 || minute == 50 || minute == 55))
			{
				// :45, :50 and :55 name the next hour; after 11 that hour, 12, is in the other half of the day.
				if (minute >= 45 && hour == 11)
					am = !am;
				
				switch (minute)
				{
					case 15:
						if (RandomUtil.nextBoolean() == true)
							strings.add("thor_time_quarter_after");
						else
							strings.add("thor_time_quarter_past");
						
						strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
						
						if (am == true)
							strings.add("thor_time_am");
						else
							strings.add("thor_time_pm");
					break;
					
					case 45:
						// The next hour is named, wrapping 12 to 1. Example: 11:45 PM flips am to
						// true and gives quarter to hour_12 am; 12:45 AM has hour 12, no flip, and
						// gives quarter to hour_1 am.
						hour++;
						
						if (hour > 12)
							hour = 1;
						
						if (RandomUtil.nextBoolean() == true)
							strings.add("thor_time_quarter_to");
						else
							strings.add("thor_time_quarter_to2");
						
						strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
						
						if (am == true)
							strings.add("thor_time_am");
						else
							strings.add("thor_time_pm");
					break;
					
					case 30:
						if (RandomUtil.nextBoolean() == true)
							strings.add("thor_time_now");
						else
							strings.add("thor_time_is");
						
						strings.add("thor_time_half_past");
						
						strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
						
						if (am == true)
							strings.add("thor_time_am");
						else
							strings.add("thor_time_pm");
					break;
					
					case 50:
						hour++;
						
						if (hour > 12)
							hour = 1;
						
						if (RandomUtil.nextBoolean() == true)
							strings.add("thor_time_now");
						else
							strings.add("thor_time_is");
						
						strings.add("thor_time_ten_of");
						
						strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
						
						if (am == true)
							strings.add("thor_time_am");
						else
							strings.add("thor_time_pm");
					break;
					
					case 55:
						hour++;
						
						if (hour > 12)
							hour = 1;
						
						if (RandomUtil.nextBoolean() == true)
							strings.add("thor_time_now");
						else
							strings.add("thor_time_is");
						
						strings.add("thor_time_five_of");
						
						strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
						
						if (am == true)
							strings.add("thor_time_am");
						else
							strings.add("thor_time_pm");
					break;
				}
			}
			else
			{
				// Plain form: now or is, the hour, the minute when not zero, then am or pm, as
				// hour_3, min_7, pm for 3:07 PM.
				if (RandomUtil.nextBoolean() == true)
					strings.add("thor_time_now");
				else
					strings.add("thor_time_is");
				
				strings.add(String.format(Locale.ENGLISH, "thor_time_hour_%d", hour));
				
				if (minute != 0)
					strings.add(String.format(Locale.ENGLISH, "thor_time_min_%d", minute));					
				
				if (am == true)
					strings.add("thor_time_am");
				else
					strings.add("thor_time_pm");
			}
		}
		
		// Holiday phrases follow the time and always use the rate limit here.
		if (allowHoliday == true)
			addHolidayPhrases(strings, calendar, true);
	}
	
	/**
	 * Same pattern as the other event announcements: fill a list, speak it, and set the flag only
	 * on success.
	 */
	public boolean announceBatteryLow()
	{
		boolean spoken = false;
		List<String> strings = new ArrayList<String>();
		
		addBatteryLow(strings);
		
		if (speak(strings) == true)
		{
			batteryLowSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	/**
	 * November in 0-based months; the fourth Thursday always lies between the 22nd and 28th.
	 */
	protected boolean isThanksgiving(int currentDay, int currentDayOfWeek, int currentMonth)
	{
		return currentMonth == 10 && currentDayOfWeek == Calendar.THURSDAY && currentDay >= 22 && currentDay <= 28;
	}
	
	/**
	 * Computes a March or April date for currentYear from its century and its year modulo 19 and
	 * compares it with the given date; only Sundays in March or April are evaluated. Example for
	 * 2024: century 20, goldenNumber 10, epact 94 then 4, fullMoonDay 25, fullMoonWeekday 6,
	 * centuryOffset 0, yearOfCentury 24, so day is 25 + 6 = 31 in month 2, March 31.
	 */
	protected boolean isEaster(int currentDay, int currentDayOfWeek, int currentMonth, int currentYear)
	{
		boolean result;

		if (currentDayOfWeek == Calendar.SUNDAY && (currentMonth == 2 || currentMonth == 3))
		{
			int century = currentYear / 100;
			int goldenNumber = currentYear % 19;
			// The floor drops the half left by odd (century - 15), so 94.5 becomes 94 for 2024.
			int epact = (int)Math.floor((century - 15.0f) / 2.0f + 202.0f - 11.0f * goldenNumber);
			
			// century-dependent epact corrections
			switch (century)
			{
				case 21:
				case 24:
				case 25:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 34:
				case 35:
				case 38:
					epact--;
				break;
				
				case 33:
				case 36:
				case 37:
				case 39:
				case 40:
					epact -= 2;
				break;
			}
			
			// Reduced to the 0 to 29 range for positive values; 94 becomes 4.
			epact = epact % 30;
			
			int fullMoonDay = epact + 21;
			
			// && binds tighter than ||, so 28 steps back a day only when goldenNumber is above 10,
			// while 29 always does.
			if (epact == 29 || epact == 28 && goldenNumber > 10)
				fullMoonDay--;
			
			int fullMoonWeekday = (fullMoonDay - 19) % 7;
			
			int centuryOffset = (40 - century) % 4;
			
			if (centuryOffset == 3)
				centuryOffset++;
			
			if (centuryOffset > 1)
				centuryOffset++;
			
			int yearOfCentury = currentYear % 100;
			
			// The cast and floor apply before % 7, so for 2024 that term is 30 % 7 = 2, and (20 -
			// 6 - 0 - 2) % 7 + 1 = 6.
			int day = fullMoonDay + ((20 - fullMoonWeekday - centuryOffset - (int)Math.floor(yearOfCentury / 4.0f + yearOfCentury) % 7) % 7 + 1);
			int month;
			
			// day counts on from March 1st, month is 0-based like Calendar
			if (day > 31)
			{
				day -= 31;
				month = 3;
			}
			else
				month = 2;
			
			result = currentMonth == month && currentDay == day;
		}
		else
			result = false;

		return result;
	}
	
	/**
	 * A null weather object speaks nothing and returns false.
	 */
	public boolean announceWeather(WeatherData weather, boolean useCelsius)
	{
		boolean spoken = false;
		
		if (weather != null)
		{
			ArrayList<String> strings = new ArrayList<String>();
			
			addWeatherPhrases(strings, weather, useCelsius);
			
			spoken = speak(strings);
		}
		
		return spoken;
	}
	
	/**
	 * On a random choice, either a 12-hour time without holidays or a quote.
	 */
	public boolean announceTime(Calendar calendar)
	{
		ArrayList<String> strings = new ArrayList<String>();
		
		if (RandomUtil.nextBoolean() == true)
			addTimePhrases(strings, calendar, false, false);
		else
			addQuote(strings);
		
		return speak(strings);
	}
	
	public boolean announceTimeWithOptions(Calendar calendar, boolean use24HourTime, boolean allowHoliday)
	{
		ArrayList<String> strings = new ArrayList<String>();
		
		addTimePhrases(strings, calendar, use24HourTime, allowHoliday);
		
		return speak(strings);
	}
	
	/**
	 * Integer-arithmetic conversion used by isSolstice and isOstara; 0.5 is added before the floor
	 * so the fractional day rounds to the nearest whole number.
	 */
	protected int[] julianDayToDate(double j)
	{
		// converts a Julian day number to {year, month (1-12), day}
		long b;
		long d;
		long e;
		long f;
		long g;
		long h;
		long m;
		long n;
		long Y;
		long M;
		long D;
		
		n = (long)Math.floor(0.5 + j);
		
		g = n + 68569;
		
		// Day numbers up to 2361221 take the 146100 cycle with g raised by 38; later ones take
		// 146097.
		b = n <= 2361221 ? 1 : 0;
		
		if (b != 0)
		{
			g = g + 38;
			b = 146100;
		}
		else
			b = 146097;
		
		f = (4 * g) / b;
		
		d = g - ((b * f) + 3) / 4;
		
		e = 4000 * (d + 1) / 1461001;
		
		h = d - ((1461 * e) / 4) + 31;
		
		m = (80 * h) / 2447;
		
		D = h - ((2447 * m) / 80);
		
		n = m / 11;
		
		M = m + 2 - 12 * n;
		
		Y = 100 * (f - 49) + e + n;
		
		int[] date = new int[] {(int)Y, (int)M, (int)D};
		
		// Non-positive years are shifted down one, so year 0 is returned as -1.
		if (date[0] <= 0)
			date[0]--;
		
		return date;
	}
	
	protected void addBatteryFull(List<String> strings)
	{
		strings.add("thor_battery_full");
	}
	
	public boolean announceBatteryFull()
	{
		boolean spoken = false;
		ArrayList<String> strings = new ArrayList<String>();
		
		addBatteryFull(strings);
		
		if (speak(strings) == true)
		{
			batteryFullSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	/**
	 * Second Sunday of May: Sundays on the 8th to 14th.
	 */
	protected boolean isMothersDay(int currentDay, int currentDayOfWeek, int currentMonth)
	{
		boolean result;
		
		if (currentMonth == Calendar.MAY && currentDayOfWeek == Calendar.SUNDAY)
		{
			if (currentDay >= 8 && currentDay <= 14)
				result = true;
			else
				result = false;
		}
		else
			result = false;
		
		return result;
	}
	
	protected void addEmail(List<String> strings)
	{
		strings.add("thor_email");
	}
	
	public boolean announceEmail()
	{
		boolean spoken = false;
		List<String> strings = new ArrayList<String>();
		
		addEmail(strings);
		
		if (speak(strings) == true)
		{
			emailSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	/**
	 * Third Sunday of June: Sundays on the 15th to 21st.
	 */
	protected boolean isFathersDay(int currentDay, int currentDayOfWeek, int currentMonth)
	{
		boolean result;
		
		if (currentMonth == Calendar.JUNE && currentDayOfWeek == Calendar.SUNDAY)
		{
			if (currentDay >= 15 && currentDay <= 21)
				result = true;
			else
				result = false;
		}
		else
			result = false;
		
		return result;
	}
	
	protected void addSms(List<String> strings)
	{
		strings.add("thor_sms");
	}
	
	public boolean announceSms()
	{
		boolean spoken = false;
		List<String> strings = new ArrayList<String>();
		
		addSms(strings);
		
		if (speak(strings) == true)
		{
			smsSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	/**
	 * Evaluates a quartic in millennia since 2000 to a Julian day, converts it with
	 * julianDayToDate and compares year, month and day, adding 1 to the 0-based month. Example:
	 * for 2000, ce is 0, je is 2451900.05952 and the result is {2000, 12, 21}, so only December 21
	 * matches.
	 */
	protected boolean isSolstice(int currentDay, int currentMonth, int currentYear)
	{
		double ce = ((double)currentYear - 2000) / 1000;
		double je = 2451900.05952 + 365242.74049 * ce - 0.06223 * (ce * ce) - 0.00823 * (ce * ce * ce) + 0.00032 * (ce * ce * ce * ce);
		
		int[] date = julianDayToDate(je);
		
		boolean result;
		
		if (currentYear == date[0] && (currentMonth + 1) == date[1] && currentDay == date[2])
			result = true;
		else
			result = false;
		
		return result;
	}
	
	protected void addMissedCall(List<String> strings)
	{
		// The number in the key comes from RandomUtil.nextInt(1, 4), selecting among numbered
		// missed-call phrases.
		strings.add(String.format(Locale.US, "thor_missedcall_%d", RandomUtil.nextInt(1, 4)));
	}
	
	public boolean announceMissedCall()
	{
		boolean spoken = false;
		List<String> strings = new ArrayList<String>();
		
		addMissedCall(strings);
		
		if (speak(strings) == true)
		{
			missedCallSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	/**
	 * Same method as isSolstice with other coefficients; for 2000, je is 2451623.80984, giving
	 * {2000, 3, 20}, March 20.
	 */
	protected boolean isOstara(int currentDay, int currentMonth, int currentYear)
	{
		double ce = ((double)currentYear - 2000) / 1000;
		double je = 2451623.80984 + 365242.37404 * ce - 0.05169 * (ce * ce) - 0.00411 * (ce * ce * ce) + 0.00057 * (ce * ce * ce * ce);
		int[] date = julianDayToDate(je);
		
		boolean result;
		
		if (currentYear == date[0] && (currentMonth + 1) == date[1] && currentDay == date[2])
			result = true;
		else
			result = false;
		
		return result;
	}
	
	protected void addClockAppWidget(List<String> strings)
	{
		strings.add("thor_clockappwidget_active");
	}
	
	public boolean announceClockAppWidget()
	{
		boolean spoken = false;
		List<String> strings = new ArrayList<String>();
		
		addClockAppWidget(strings);
		
		if (speak(strings) == true)
		{
			clockWidgetSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	/**
	 * Finds the first January day of currentYear whose MoonPhase.getPhase value lies strictly
	 * between 0.49 and 0.51 and matches currentDay against it; any other month is false.
	 */
	protected boolean isThurseblot(int currentDay, int currentMonth, int currentYear)
	{
		boolean result;
		
		if (currentMonth == Calendar.JANUARY)
		{
			int day = 1;
			
			// getInstance carries the current time of day, so each January date is sampled at that
			// clock time.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, currentYear);
			calendar.set(Calendar.MONTH, currentMonth);
			
			// first day of January whose moon phase is about 0.5
			for (day = 1; day < 32; day++)
			{
				calendar.set(Calendar.DAY_OF_MONTH, day);
				
				float phase = MoonPhase.getPhase(calendar);
				
				if (phase > 0.49f && phase < 0.51f)
				{
					break;
				}
			}
			
			// If no day qualifies the loop leaves day at 32, which no currentDay equals, so the
			// result is false.
			if (day >= 1 && currentDay == day)
				result = true;
			else
				result = false;
		}
		else
			result = false;
		
		return result;
	}	
	
	protected void addStickerAppWidget(List<String> strings)
	{
		strings.add("thor_stickerappwidget_active");
	}
	
	public boolean announceStickerAppWidget()
	{
		boolean spoken = false;
		List<String> strings = new ArrayList<String>();
		
		addStickerAppWidget(strings);
		
		if (speak(strings) == true)
		{
			stickerWidgetSpoken = true;
			spoken = true;
		}
		
		return spoken;
	}
	
	protected void addQuote(List<String> strings)
	{
		// Picks a numbered quote key through RandomUtil.nextInt(1, 25).
		strings.add(String.format(Locale.US, "thor_quote_%d", RandomUtil.nextInt(1, 25)));
	}
	
	public boolean announceQuote()
	{
		List<String> strings = new ArrayList<String>();
		
		addQuote(strings);
		
		return speak(strings);
	}
	
	/**
	 * Clears the seven spoken flags after the parent's; the holiday limit fields are left as they
	 * are.
	 */
	@Override
	public void resetFlags()
	{
		super.resetFlags();
		
		batteryLowSpoken = false;
		batteryFullSpoken = false;
		emailSpoken = false;
		smsSpoken = false;
		missedCallSpoken = false;
		clockWidgetSpoken = false;
		stickerWidgetSpoken = false;
	}
}
