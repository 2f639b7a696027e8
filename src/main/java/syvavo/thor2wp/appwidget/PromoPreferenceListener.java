/*
 * Serves both the UpsellCheckBoxPreference click callback and the platform's click listener, both
 * ending in one store launch.
 */
package syvavo.thor2wp.appwidget;

import android.content.Intent;
import android.preference.Preference;

import syvavo.thor2wp.market.PromoActivity;

import valrarix._syvavo.preference.PreferenceClickListener;

/**
 * Opens the store from the clock widget's configuration: for a click on a locked setting, on the
 * more-Thor entry, and for the widget's unlock request.
 */
class PromoPreferenceListener implements PreferenceClickListener, Preference.OnPreferenceClickListener {

   final ClockAppWidgetConfigurationActivity activity;

   PromoPreferenceListener(ClockAppWidgetConfigurationActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onPreferenceClicked(Preference preference) {
      // The preference argument is never used, which is why the unlock request can pass null.
      Intent intent = new Intent(activity, PromoActivity.class);
      // Launch mode 1 makes PromoActivity set RESULT_OK when left with back; 4001 is the request
      // code WallpaperSettings checks in onActivityResult.
      intent.putExtra("promoactivitylaunchmode", 1);
      activity.startActivityForResult(intent, 4001);
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      this.onPreferenceClicked(preference);
      // true marks the click as handled.
      return true;
   }

}
