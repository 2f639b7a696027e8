/*
 * Builds one ClockAppWidget per widget id and keeps every widget's settings in the single file
 * ClockAppWidgetPrefs: a new widget loads its saved settings, a configuration result is read from
 * the intent and saved, and a removed widget's entries are cleared. It also hands the widgets a
 * cached condensed bold font and the current weather.
 */
package syvavo.thor2wp.appwidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;
import com.syvavo.weather.WeatherServer;

import valrarix._syvavo.weather.WeatherData;
import valrarix._engine30.BufferUtil;
import valrarix._engine30.appwidget.AppWidgetService;
import valrarix._engine30.appwidget.BaseAppWidget;

/**
 * Keeps the placed clock widgets, their settings (per widget id) and the weather they show.
 */
public class ClockAppWidgetService extends AppWidgetService {

   protected Typeface font = null;
   protected bh analytics;

   @Override
   public void onCreate() {
      super.onCreate();
      this.analytics = al.a(this).a("UA-00000000-0");
   }

   public SharedPreferences getPreferences() {
      return this.getSharedPreferences("ClockAppWidgetPrefs", MODE_PRIVATE);
   }

   public Typeface getFont() {
      // Created on first use and kept, so every draw shares one Typeface.
      if(this.font == null) {
         this.font = Typeface.create("sans-serif-condensed", Typeface.BOLD);
      }
      return this.font;
   }

   /**
    * The weather now at the last known location, from the weather server; null when it has none.
    */
   public WeatherData getWeather() {
      // Only the first two values of the location array are passed on, in that order.
      double[] location = BufferUtil.getLocation(this);
      return WeatherServer.getWeather(this, location[0], location[1]);
   }

   @Override
   protected BaseAppWidget createAppWidget(int appWidgetId) {
      ClockAppWidget widget = new ClockAppWidget(appWidgetId, this.analytics);
      // Loading at creation lets a restarted service bring back each widget's settings from the
      // file.
      widget.loadPreferences(this.getPreferences());
      return widget;
   }

   @Override
   protected void onConfigure(BaseAppWidget widget, Intent intent) {
      ClockAppWidget clock = (ClockAppWidget) widget;
      clock.loadFromIntent(intent);
      // Saving right after loading keeps the file in step with the choice just made, so a later
      // createAppWidget for this id finds it.
      clock.savePreferences(this.getPreferences());
   }

   @Override
   protected void onAppWidgetRemoved(BaseAppWidget widget) {
      ((ClockAppWidget) widget).clearPreferences(this.getPreferences());
   }

}
