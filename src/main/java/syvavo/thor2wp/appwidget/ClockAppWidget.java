/*
 * Drives one home-screen clock widget instance. onUpdate pulls weather from the
 * ClockAppWidgetService, reloads the tinted icon bitmaps when the condition changes and recomputes
 * night mode; while the clock is purchased it also runs the install and hourly speech
 * announcements. onBuildRemoteViews then renders time, date and temperature into TextBitmaps on a
 * RemoteViews and hands it to the service, or builds a promo layout when the clock is not
 * purchased. Per-widget settings move between SharedPreferences keys that end with the widget id
 * and configuration Intent extras. Taps arrive as action strings in onAction and onCustomAction,
 * and announcePending, which the SpeechListener callback also clears, blocks new announcements
 * while it is set.
 */
package syvavo.thor2wp.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.RemoteViews;

import syvavo.thor2wp.R;
import syvavo.thor2wp.SpeechPhraseBuilder;
import syvavo.thor2wp.market.PurchaseState;

import com.google.a.a.a.bh;

import valrarix._syvavo.SpeechListener;
import valrarix._syvavo.weather.WeatherData;
import valrarix._engine30.AppContext;
import valrarix._engine30.BufferUtil;
import valrarix._engine30.Log2;
import valrarix._engine30.appwidget.AppWidgetService;
import valrarix._engine30.appwidget.BaseAppWidget;
import valrarix._engine30.appwidget.BaseConfigurationActivity;
import valrarix._engine30.appwidget.TextBitmap;
import valrarix.astronomy.SunCalculator;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class ClockAppWidget extends BaseAppWidget implements SpeechListener {

   // Appwidget preferences
   protected boolean use24Hour = false;
   protected boolean useCelsius = false;
   protected boolean useSound = false;
   protected boolean announceHour = false;
   /**
    * True until the install announcement has run. It is read from the per-widget preference or
    * OR-ed in from the config Intent, then cleared and saved by onUpdate.
    */
   protected boolean newWidget = false;
   /**
    * Purchase flag as sent in the configuration Intent; onUpdate needs it together with newWidget
    * before it marks the widget installed.
    */
   protected boolean purchased = false;

   // Weather logic
   protected Bitmap dayIcon = null;
   protected Bitmap nightIcon = null;
   protected WeatherData weather = null;
   /**
    * Set by updateNightState; it selects the night icon, the dark text colour and the night
    * background.
    */
   protected boolean nightMode = false;
   protected final SunCalculator sunCalculator = new SunCalculator();
   /**
    * Reused only by updateNightState; the other methods build their own Calendar for the given
    * time.
    */
   protected final Calendar calendar = Calendar.getInstance();

   // Announcements
   protected boolean announcePending = false;
   /**
    * Time in ms when the last hourly announcement started; it is set only when the announcer
    * returned true. announcePending, above, blocks new announcements until speech ends, sound is
    * turned off or reset is called.
    */
   protected long lastAnnounceTime = 0L;
   protected final SpeechPhraseBuilder announcer;

   /**
    * Gets a trackEvent call after the time and weather tap actions.
    */
   protected final bh analytics;

   public ClockAppWidget(int appWidgetId, bh analytics) {
      super(appWidgetId);
      this.announcer = new SpeechPhraseBuilder(AppContext.getContext());
      // Registering this instance as listener lets onSpeechFinished clear announcePending when
      // speech ends.
      this.announcer.setListener(this);
      this.analytics = analytics;
   }

   /**
    * Maps a weather condition to a drawable id by exact match after lower-casing with
    * Locale.ENGLISH, so the case of the input does not matter and the device locale cannot change
    * the letters. Only sunny, partly cloudy, cloudy and storm have night variants, and null or any
    * other text yields the none icon. For example "Partly Cloudy" with isNight true gives the
    * partlycloudy_night drawable.
    */
   protected int getWeatherIcon(String condition, boolean isNight) {
      final int UNKNOWN = R.drawable.appwidget_weather_condition_none;
      condition = (condition != null)? condition.toLowerCase(Locale.ENGLISH) : "";
      return (condition.contentEquals("sunny"))? isNight? R.drawable.appwidget_weather_condition_fair_night : R.drawable.appwidget_weather_condition_fair :
             (condition.contentEquals("rain"))? R.drawable.appwidget_weather_condition_rain :
             (condition.contentEquals("overcast"))? R.drawable.appwidget_weather_condition_overcast :
             (condition.contentEquals("partly cloudy"))? isNight? R.drawable.appwidget_weather_condition_partlycloudy_night : R.drawable.appwidget_weather_condition_partlycloudy :
             (condition.contentEquals("cloudy"))? isNight? R.drawable.appwidget_weather_condition_mostlycloudy_night : R.drawable.appwidget_weather_condition_mostlycloudy :
             (condition.contentEquals("snow"))? R.drawable.appwidget_weather_condition_snow :
             (condition.contentEquals("icy"))? R.drawable.appwidget_weather_condition_icy :
             (condition.contentEquals("storm"))? isNight? R.drawable.appwidget_weather_condition_storm_night : R.drawable.appwidget_weather_condition_storm :
             (condition.contentEquals("thunderstorm"))? R.drawable.appwidget_weather_condition_thunderstorm :
             (condition.contentEquals("mist"))? R.drawable.appwidget_weather_condition_fog : UNKNOWN;
   }

   /**
    * Calendar.HOUR runs 0 to 11. In 24-hour mode PM adds 12, so 3 PM becomes 15, and in 12-hour
    * mode 0 is shown as 12 for both midnight and noon. Hours and then minutes are passed to the
    * appwidget_clock_format string.
    */
   protected String formatTime(Calendar calendar, Resources resources) {
      int hours = calendar.get(Calendar.HOUR);
      int minutes = calendar.get(Calendar.MINUTE);
      if(use24Hour) {
         if(calendar.get(Calendar.AM_PM) == Calendar.PM) {
            hours += 12;
            hours = (hours < 24)? hours : hours - 12;
         }
      } else {
         hours = (hours == 0)? 12 : hours;
      }
      return String.format(resources.getString(R.string.appwidget_clock_format), hours, minutes);
   }

   /**
    * Clears the announcer's flags and the pending mark so the next install, hourly or tap
    * announcement may start.
    */
   public void reset() {
      this.announcer.resetFlags();
      this.announcePending = false;
   }

   /**
    * A location with either coordinate exactly 0.0 is treated as unknown and falls back to a fixed
    * rule: hours 0 to 6 and 18 to 23 count as night, so 06:59 is night and 07:00 is day. Otherwise
    * the sun calculator gets the location and the minutes since local midnight, so 19:30 gives
    * 1170.
    */
   protected void updateNightState(long now) {
      double[] location = BufferUtil.getLocation(AppContext.getContext());
      this.calendar.setTimeInMillis(now);
      int hours = this.calendar.get(Calendar.HOUR_OF_DAY);
      if(location[0] == 0.0 || location[1] == 0.0) {
         this.nightMode = (hours <= 6 || hours >= 18);
      } else {
         this.sunCalculator.setLocation((float) location[0], (float) location[1]);
         int totalMinutes = hours * 60 + this.calendar.get(Calendar.MINUTE);
         this.sunCalculator.calculate(totalMinutes, true);
         // Night when the sun is down, or in the evening twilight past its halfway mark.
         this.nightMode = (this.sunCalculator.getSunState() == SunCalculator.SUN_NIGHT || (this.sunCalculator.getTwilightState() == SunCalculator.TWILIGHT_DUSK && this.sunCalculator.getTwilightProgress() > 0.5));
      }
   }

   /**
    * Reads the settings from the extras that putConfigExtras writes under the same keys; any
    * missing extra counts as false.
    */
   public void loadFromIntent(Intent startIntent) {
      this.setUse24Hour(startIntent.getBooleanExtra("appwidgetclock24hour", false));
      this.setUseCelsius(startIntent.getBooleanExtra("appwidgetclockusecelsius", false));
      this.setUseSound(startIntent.getBooleanExtra("appwidgetclockusesound", false));
      this.setAnnounceHour(startIntent.getBooleanExtra("appwidgetclockannouncehour", false));
      // OR-ed rather than assigned, so a true value loaded from preferences survives an Intent
      // that lacks this extra.
      this.newWidget |= startIntent.getBooleanExtra("appwidgetclocknewwidget", false);
      this.purchased = startIntent.getBooleanExtra("appwidgetclockpurchased", false);
      // An update is requested only for a new widget that is also purchased, matching the install
      // branch in onUpdate.
      if(this.newWidget && this.purchased) {
         this.requestUpdate();
      }
   }

   /**
    * Each key ends with the widget id, so every widget instance keeps its own settings. For the
    * invalid id nothing is read and the fields keep their values. The install key string must
    * match the one used in savePreferences, clearPreferences and onUpdate.
    */
   public void loadPreferences(SharedPreferences prefs) {
      if(this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
         this.setUse24Hour(prefs.getBoolean("pref_appwidget_clock_24hour_" + this.appWidgetId, false));
         this.setUseCelsius(prefs.getBoolean("pref_appwidget_clock_usecelsius_" + this.appWidgetId, false));
         this.setUseSound(prefs.getBoolean("pref_appwidget_clock_usesound_" + this.appWidgetId, false));
         this.setAnnounceHour(prefs.getBoolean("pref_appwidget_clock_announcehour_" + this.appWidgetId, false));
         this.newWidget = prefs.getBoolean("pref_appwidget_clock_annouceinstall_" + this.appWidgetId, false);
      }
   }

   /**
    * Draws nothing while no weather is known. The icon is picked by nightMode from the pair made
    * by loadWeatherBitmaps and is skipped when loading failed. The temperature is drawn only for a
    * non-empty condition other than "none".
    */
   protected void bindWeather(RemoteViews views, Typeface font) {
      if(this.weather != null) {

         // Weather icon
         Bitmap icon = this.nightMode? this.nightIcon : this.dayIcon;
         if(icon != null) {
            views.setImageViewBitmap(R.id.appwidget_clock_weather_condition, icon);
            views.setOnClickPendingIntent(R.id.appwidget_clock_weather_condition, this.getWeatherIntent());
         }

         // Weather temperature
         if(!TextUtils.isEmpty(this.weather.condition) && !TextUtils.equals(this.weather.condition, "none")) {
            TextBitmap label = new TextBitmap(this, 144, 48, false);
            String temperatureText = "";
            try {
               // Clamped to the range -99 to 199: 250 gives "199°", -120 gives "-99°" and 21 gives
               // "21°", formatted with Locale.ENGLISH digits.
               int temperature = this.useCelsius? weather.temperatureCelsius : this.weather.temperatureFahrenheit;
               temperatureText =
                     (temperature > 199)? "199\u00B0" :
                     (temperature < -99)? "-99\u00B0" :
                     String.format(Locale.ENGLISH, "%d\u00B0", temperature);
            } catch(Exception e) {}
            label.setColor(0xFFB52025);
            label.setTextAlign(Align.CENTER);
            label.setTextSize(40.0f * 1.44f);
            label.setTypeface(font);
            // X 72 is the centre of the 144 px wide bitmap, which matches the centre alignment set
            // above.
            label.drawText(temperatureText, 72.0f, 32.0f * 1.425f);
            label.applyTo(views, R.id.appwidget_clock_weather_temperature);
            views.setOnClickPendingIntent(R.id.appwidget_clock_weather_temperature, this.getWeatherIntent());
         }
      }
   }

   /**
    * Shown in place of the clock when the widget is not purchased. X 277 centres both lines in the
    * 554 px bitmap, and tapping the background opens configuration with the unlock request.
    */
   protected void bindPromo(RemoteViews views, Typeface font, Resources resources) {
      TextBitmap label;
      label = new TextBitmap(this, 554, 136, false);
      label.setColor(0xFFFFFFFF);
      label.setTextSize(81.600006f);
      label.setTextAlign(Align.CENTER);
      label.setTypeface(font);
      label.drawText(resources.getString(R.string.appwidget_clock_promo_1), 277.0f, 61.199997f);
      label.drawText(resources.getString(R.string.appwidget_clock_promo_2), 277.0f, 129.2f);
      label.applyTo(views, R.id.appwidget_clock_promo);
      views.setOnClickPendingIntent(R.id.appwidget_clock_promo_background, this.getActionIntent("syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_UNLOCK"));
   }

   /**
    * Renders time and date as bitmaps in opaque black at night and opaque white by day. A tap on
    * the time triggers a spoken announcement and a tap on the background launches the clock app.
    */
   protected void bindTime(RemoteViews views, Typeface font, Calendar calendar, Resources resources) {
      final int textColor = this.nightMode? 0xFF000000 : 0xFFFFFFFF;

      // Pre-calculate time info
      String timeText = this.formatTime(calendar, resources);

      // Bind time
      TextBitmap label;
      Rect dimensions = new Rect();
      label = new TextBitmap(this, 300, 64, false);
      label.setColor(textColor);
      label.setTextSize(76.8f);
      label.setTextAlign(Align.CENTER);
      label.setTypeface(font);
      // Measured before drawing, because the AM/PM marker is placed from this width.
      label.getTextBounds(timeText, dimensions);
      label.drawText(timeText, 135.0f, 60.8f);
      if(!this.use24Hour) {
         boolean morning = calendar.get(Calendar.AM_PM) == Calendar.AM;
         // The marker is drawn left-aligned at 139 plus half the time width, which is just right
         // of the time text centred at 135; a 120 px wide time puts it at x 199.
         label.drawText(resources.getString(morning? R.string.appwidget_clock_am : R.string.appwidget_clock_pm),
               139.0f + (dimensions.right - dimensions.left) * 0.5f, 12.5f * 1.28f,
               textColor, 12.8f, Align.LEFT, font);
      }
      label.applyTo(views, R.id.appwidget_clock_time);
      views.setOnClickPendingIntent(R.id.appwidget_clock_time, this.getActionIntent("syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_SINGLE_CLICK"));
      views.setOnClickPendingIntent(R.id.appwidget_clock_background, this.getClockIntent());

      // Bind date
      label = new TextBitmap(this, 360, 32, false);
      label.drawText(this.formatDate(calendar, resources), 180.0f, 23.75f * 1.28f, textColor, 38.4f, Align.CENTER, font);
      label.applyTo(views, R.id.appwidget_clock_date);
   }

   @Override
   public void onUpdate(AppWidgetService widgetService, long now) {

      // Load weather
      WeatherData weather = ((ClockAppWidgetService) widgetService).getWeather();
      boolean needRedraw = this.weather == null && weather != null;
      needRedraw |= (this.weather != null && weather != null && (!TextUtils.equals(this.weather.condition, weather.condition) || this.weather.isNight != weather.isNight));
      this.weather = weather;
      if(needRedraw) {
         this.loadWeatherBitmaps();
      }

      // Update night mode
      this.updateNightState(now);

      // Purchased features only
      if(PurchaseState.isClockWidgetPurchased()) {

         // Mark as installed
         if(this.newWidget && this.purchased) {
            // Cleared and committed before announcing, so a later loadPreferences reads false and
            // the stored value does not lead into this branch again.
            this.newWidget = false;
            SharedPreferences prefs = ((ClockAppWidgetService) widgetService).getPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_appwidget_clock_annouceinstall_" + this.appWidgetId, this.newWidget);
            editor.commit();

            // Announce install
            if(this.useSound && !this.announcePending) {
               // announcePending takes whatever announceClockAppWidget returns.
               this.announcePending = this.announcer.announceClockAppWidget();
            }
         }

         // Background hourly announce
         this.updateAnnouncement(now);
      }
   }

   @Override
   protected void onCustomAction(String action) {
      // Launches the clock app intent supplied by BufferUtil, and does nothing when it returns
      // null. Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
      // that is not an Activity.
      if(TextUtils.equals(action, "syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK")) {
         Intent startAppIntent = BufferUtil.getClockLaunchIntent(AppContext.getContext());
         if(startAppIntent != null) {
            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(startAppIntent);
         }
      }
   }

   public void setUse24Hour(boolean use24Hour) {
      this.use24Hour = use24Hour;
   }

   /**
    * DAY_OF_WEEK runs from 1 (Sunday) to 7 and MONTH from 0 (January) to 11, so the fall-through
    * values SUN and JAN cover 1 and 0. The abbreviations are fixed English text whatever the
    * device locale, and they are passed with the day of month to appwidget_clock_date_format.
    */
   protected String formatDate(Calendar calendar, Resources resources) {
      int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
      String dayOfWeek =
            (weekDay == 2)? "MON" :
            (weekDay == 3)? "TUE" :
            (weekDay == 4)? "WED" :
            (weekDay == 5)? "THU" :
            (weekDay == 6)? "FRI" :
            (weekDay == 7)? "SAT" : "SUN";
      int month = calendar.get(Calendar.MONTH);
      String monthName =
            (month == 1)? "FEB" :
            (month == 2)? "MAR" :
            (month == 3)? "APR" :
            (month == 4)? "MAY" :
            (month == 5)? "JUN" :
            (month == 6)? "JUL" :
            (month == 7)? "AUG" :
            (month == 8)? "SEP" :
            (month == 9)? "OCT" :
            (month == 10)? "NOV" :
            (month == 11)? "DEC" : "JAN";
      return String.format(resources.getString(R.string.appwidget_clock_date_format), dayOfWeek, monthName, calendar.get(Calendar.DAY_OF_MONTH));
   }

   /**
    * An hourly announcement can start only during minute 0 of an hour, with sound and hour
    * announcing on, nothing pending and more than 60 s since the last start. For example, after a
    * start at 10:00:05 an update at 10:00:40 is only 35 s later and is skipped. announcePending is
    * also cleared here as soon as the announcer is no longer speaking, besides in
    * onSpeechFinished.
    */
   protected void updateAnnouncement(long now) {

      // Check if time for hourly announcement
      if(!this.announcePending && (now - this.lastAnnounceTime > 60000L)) {

         // Hourly & enabled announce
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(now);
         if(calendar.get(Calendar.MINUTE) == 0) {
            if(this.useSound && this.announceHour) {
               if(this.announcer.announceTimeWithOptions(calendar, this.use24Hour, true)) {
                  this.lastAnnounceTime = now;
                  this.announcePending = true;
               }
            }
         }
      }

      // Check if announce still pending
      if(this.announcePending) {
         if(!this.announcer.isSpeaking()) {
            this.announcePending = false;
         }
      }
   }

   @Override
   protected void putConfigExtras(Intent startIntent) {
      // Uses the same extra keys that loadFromIntent reads; the purchased flag comes from
      // PurchaseState, not from this instance.
      startIntent.putExtra("appwidgetclock24hour", this.getUse24Hour());
      startIntent.putExtra("appwidgetclockusecelsius", this.getUseCelsius());
      startIntent.putExtra("appwidgetclockusesound", this.getUseSound());
      startIntent.putExtra("appwidgetclockannouncehour", this.getAnnounceHour());
      startIntent.putExtra("appwidgetclockpurchased", PurchaseState.isClockWidgetPurchased());
   }

   /**
    * Writes under the same widget-id keys that loadPreferences reads and clearPreferences removes,
    * and commit writes them synchronously. Nothing is written for the invalid id.
    */
   public void savePreferences(SharedPreferences prefs) {
      if(this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putBoolean("pref_appwidget_clock_24hour_" + this.appWidgetId, this.getUse24Hour());
         editor.putBoolean("pref_appwidget_clock_usecelsius_" + this.appWidgetId, this.getUseCelsius());
         editor.putBoolean("pref_appwidget_clock_usesound_" + this.appWidgetId, this.getUseSound());
         editor.putBoolean("pref_appwidget_clock_announcehour_" + this.appWidgetId, this.getAnnounceHour());
         editor.putBoolean("pref_appwidget_clock_annouceinstall_" + this.appWidgetId, this.newWidget);
         editor.commit();
      }
   }

   @Override
   public void onBuildRemoteViews(AppWidgetService widgetService, long now) {
      if(this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

         // Pre-calculate values
         Typeface roboto = ((ClockAppWidgetService) widgetService).getFont();
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(now);
         String packageName = AppContext.getContext().getPackageName();
         Resources resources = AppContext.getResources();
         RemoteViews remoteViews;

         // Create widget views
         if(PurchaseState.isClockWidgetPurchased()) {
            remoteViews = new RemoteViews(packageName, R.layout.appwidget_clock_layout);
            this.bindTime(remoteViews, roboto, calendar, resources);
            this.bindWeather(remoteViews, roboto);
            if(this.nightMode) {
               remoteViews.setImageViewResource(R.id.appwidget_clock_background, R.drawable.widget_bg_night);
            } else {
               remoteViews.setImageViewResource(R.id.appwidget_clock_background, R.drawable.widget_bg_day);
            }
            remoteViews.setOnClickPendingIntent(R.id.appwidget_clock_logo, this.getConfigIntent());
         } else {
            remoteViews = new RemoteViews(packageName, R.layout.appwidget_clock_promo_layout);
            this.bindPromo(remoteViews, roboto, resources);
         }

         // Pass to service
         widgetService.updateAppWidget(this.appWidgetId, remoteViews);
      }
   }

   @Override
   protected void onAction(String action) {

      // Config click action
      if(TextUtils.equals(action, "syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK")) {
         this.openConfiguration();

      // Single click (time)
      } else if(TextUtils.equals(action, "syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_SINGLE_CLICK")) {
         if(this.useSound && !this.announcePending) {
            Calendar calendar = Calendar.getInstance();
            this.announcePending = this.announcer.announceTimeWithOptions(calendar, this.use24Hour, true);
            this.analytics.trackEvent("SETTINGS_INTERACTION", "Audio Effect Settings", "Click Thor Audio: time", 0L);
         }

      // Weather click
      } else if(TextUtils.equals(action, "syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK")) {
         if(this.useSound && !this.announcePending) {
            this.announcePending = this.announcer.announceWeather(this.weather, this.useCelsius);
            this.analytics.trackEvent("SETTINGS_INTERACTION", "Audio Effect Settings", "Click Thor Audio: weather", 0L);
         }

      // Unlock app action
      } else if(TextUtils.equals(action, "syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_UNLOCK")) {
         // ClockUnlockAction adds the unlock request extra to the configuration Intent.
         this.openConfigurationWithExtras(new ClockUnlockAction(this));
      }
   }

   public void setUseCelsius(boolean useCelsius) {
      this.useCelsius = useCelsius;
   }

   public boolean getUse24Hour() {
      return this.use24Hour;
   }

   /**
    * Removes the five per-widget keys that savePreferences writes, and does nothing for the
    * invalid id.
    */
   public void clearPreferences(SharedPreferences prefs) {
      if(this.appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.remove("pref_appwidget_clock_24hour_" + this.appWidgetId);
         editor.remove("pref_appwidget_clock_usecelsius_" + this.appWidgetId);
         editor.remove("pref_appwidget_clock_usesound_" + this.appWidgetId);
         editor.remove("pref_appwidget_clock_announcehour_" + this.appWidgetId);
         editor.remove("pref_appwidget_clock_annouceinstall_" + this.appWidgetId);
         editor.commit();
      }
   }

   /**
    * Turning sound off also resets the announcer flags and the pending mark, so an announcement
    * pending at that moment does not block later ones once sound is on again.
    */
   public void setUseSound(boolean useSound) {
      this.useSound = useSound;
      if(!this.useSound) {
         this.announcer.resetFlags();
         this.announcePending = false;
      }
   }

   public boolean getUseCelsius() {
      return this.useCelsius;
   }

   public void setAnnounceHour(boolean announceHour) {
      this.announceHour = announceHour;
   }

   public boolean getUseSound() {
      return this.useSound;
   }

   public boolean getAnnounceHour() {
      return this.announceHour;
   }

   @Override
   public void onSpeechFinished() {
      this.announcePending = false;
   }

   @Override
   protected Class<? extends AppWidgetService> getServiceClass() {
      return ClockAppWidgetService.class;
   }

   @Override
   protected Class<? extends BaseConfigurationActivity> getConfigActivityClass() {
      return ClockAppWidgetConfigurationActivity.class;
   }

   /**
    * Recycles the previous pair first, so the old bitmaps must not be used after this call. If
    * decoding throws, both icons stay null and bindWeather then shows no icon.
    */
   protected void loadWeatherBitmaps() {

      // Recycle old bitmaps
      if(this.dayIcon != null) {
         this.dayIcon.recycle();
      }
      if(this.nightIcon != null) {
         this.nightIcon.recycle();
      }
      this.dayIcon = null;
      this.nightIcon = null;

      // Load current weather condition
      if(this.weather != null) {
         // The resource id already depends on weather.isNight, while bindWeather later picks from
         // the day and night pair by nightMode.
         InputStream iconStream = AppContext.openRawResource(this.getWeatherIcon(weather.condition, weather.isNight));
         Bitmap iconBitmap = null;
         boolean loadSuccess = false;
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            iconBitmap = BitmapFactory.decodeStream(iconStream, null, options);
            loadSuccess = true;
         } catch(Exception e) {}
         finally {
            try {
               iconStream.close();
            } catch(Exception e) { Log2.log(" - ERROR: failed at BitmapFactory.decodeStream!"); }
         }
         if(loadSuccess) {

            // Create bitmap paints
            Paint dayPaint = new Paint();
            Paint nightPaint = new Paint();

            // Create bitmaps
            this.dayIcon = Bitmap.createBitmap(128, 128, Config.ARGB_8888);
            this.nightIcon = Bitmap.createBitmap(128, 128, Config.ARGB_8888);

            // Create bitmap canvases
            Canvas dayCanvas = new Canvas(this.dayIcon);
            Canvas nightCanvas = new Canvas(this.nightIcon);
            // SRC_ATOP paints the filter colour over every pixel where the icon is opaque and
            // keeps its alpha, which gives a single-colour copy of the icon's shape.
            dayPaint.setColorFilter(new PorterDuffColorFilter(0xFFB52025, Mode.SRC_ATOP));
            nightPaint.setColorFilter(new PorterDuffColorFilter(0xFFB52025, Mode.SRC_ATOP));

            // Draw icons into bitmaps
            dayCanvas.drawBitmap(iconBitmap, 0.0f, 0.0f, dayPaint);
            nightCanvas.drawBitmap(iconBitmap, 0.0f, 0.0f, nightPaint);

            // Recycle icon bitmap
            iconBitmap.recycle();
         }
      }
   }

   /**
    * These three getters wrap getActionIntent so that their action strings match the ones tested
    * in onAction and onCustomAction.
    */
   protected PendingIntent getConfigIntent() {
      return this.getActionIntent("syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK");
   }

   protected PendingIntent getClockIntent() {
      return this.getActionIntent("syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK");
   }

   protected PendingIntent getWeatherIntent() {
      return this.getActionIntent("syvavo.thor2wp.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK");
   }

}
