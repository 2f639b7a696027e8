/*
 * Wraps another preference click listener. While the activity reports the hourly announcement as
 * disabled, a click shows a long toast with an explanatory message instead of reaching the wrapped
 * listener; otherwise the click is passed straight through to it.
 */
package syvavo.thor2wp.appwidget;

import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import syvavo.thor2wp.R;

import valrarix._syvavo.preference.PreferenceClickListener;

class ClockPreferenceListener implements PreferenceClickListener {

   final ClockAppWidgetConfigurationActivity activity;
   private final PromoPreferenceListener target;

   ClockPreferenceListener(ClockAppWidgetConfigurationActivity activity, PromoPreferenceListener target) {
      super();
      this.activity = activity;
      this.target = target;
   }

   @Override
   public void onPreferenceClicked(Preference preference) {
      if(activity.isAnnounceHourDisabled()) {
         Toast toast = Toast.makeText(activity, R.string.pref_appwidget_clock_announcehour_disable_message, Toast.LENGTH_LONG);
         // The horizontal offset is half of the toast's default offset, and the vertical offset is
         // 200 px.
         toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, 200);
         toast.show();
      } else {
         target.onPreferenceClicked(preference);
      }
   }

}
