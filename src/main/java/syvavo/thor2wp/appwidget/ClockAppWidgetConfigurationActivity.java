/*
 * Shows the clock widget's four checkbox settings, seeded from the launching intent's extras and
 * handed back in putResultExtras under the same keys, so the widget gets what the user chose.
 * Locks are recomputed in onResume because a purchase made in the store, opened from here by
 * PromoPreferenceListener, only shows once this screen comes back to the front. Announce hour
 * depends on both the purchase and the sound setting, and the sound change listener and onResume
 * apply the same rule to it. The handler defers a ClockConfigRunnable until the current resume has
 * finished.
 */
package syvavo.thor2wp.appwidget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;

import syvavo.thor2wp.R;
import syvavo.thor2wp.market.PurchaseState;

import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._engine30.appwidget.AppWidgetService;
import valrarix._engine30.appwidget.BaseConfigurationActivity;

/**
 * The four settings of one clock widget. It opens with the widget's settings (the extras of
 * ClockAppWidget.putConfigExtras) and hands them back on finishing; the settings stay locked until
 * the widget is bought, and announcing the hour also while sound is off.
 */
public class ClockAppWidgetConfigurationActivity extends BaseConfigurationActivity {

   /**
    * Used only to post ClockConfigRunnable after each resume, so it runs once onResume has
    * returned.
    */
   protected final Handler handler = new Handler();
   protected UpsellCheckBoxPreference use24Hour;
   protected UpsellCheckBoxPreference useCelsius;
   protected UpsellCheckBoxPreference useSound;
   protected UpsellCheckBoxPreference announceHour;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The base class may already have finished the activity in its onCreate; nothing is inflated
      // or wired then.
      if(this.isFinishing()) {
         return;
      }
      this.addPreferencesFromResource(R.xml.appwidget_clock_preferences);
      Intent intent = this.getIntent();
      // Each extra defaults to false, so a launch without extras starts with all four settings
      // unchecked.
      this.use24Hour = this.setUp("pref_appwidget_clock_24hour", intent.getBooleanExtra("appwidgetclock24hour", false));
      this.useCelsius = this.setUp("pref_appwidget_clock_usecelsius", intent.getBooleanExtra("appwidgetclockusecelsius", false));
      this.useSound = this.setUp("pref_appwidget_clock_usesound", intent.getBooleanExtra("appwidgetclockusesound", false));
      this.announceHour = this.setUp("pref_appwidget_clock_announcehour", intent.getBooleanExtra("appwidgetclockannouncehour", false));

      PromoPreferenceListener promo = new PromoPreferenceListener(this);
      this.use24Hour.setPreferenceClickListener(promo);
      this.useCelsius.setPreferenceClickListener(promo);
      this.useSound.setPreferenceClickListener(promo);
      this.announceHour.setPreferenceClickListener(new ClockPreferenceListener(this, promo));
      this.findPreference("pref_appwidget_clock_morethor").setOnPreferenceClickListener(promo);
      this.useSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue is the checkbox's new state, not yet stored, so it is used instead of
            // useSound.isChecked(). Example: bought and sound turned off gives locked true.
            // Returning true lets the change go through.
            announceHour.setLocked(!PurchaseState.isClockWidgetPurchased() || !((Boolean) newValue));
            return true;
         }
      });

      // The widget's unlock action asks for the store straight away.
      if(savedInstanceState == null && intent.getBooleanExtra("appwidgetclockrequestunlock", false)) {
         // null is passed because onPreferenceClicked ignores its argument. Checking
         // savedInstanceState keeps a recreated activity, for instance after rotation, from
         // opening the store a second time.
         promo.onPreferenceClicked(null);
      }
   }

   protected UpsellCheckBoxPreference setUp(String key, boolean checked) {
      UpsellCheckBoxPreference preference = (UpsellCheckBoxPreference) this.findPreference(key);
      preference.setChecked(checked);
      return preference;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Back from the store, a purchase unlocks the settings.
      boolean purchased = PurchaseState.isClockWidgetPurchased();
      // Runs on every resume, the first one included, so the locks always follow the current
      // purchase state.
      this.use24Hour.setLocked(!purchased);
      this.useCelsius.setLocked(!purchased);
      this.useSound.setLocked(!purchased);
      // Same rule as the sound change listener: locked unless bought and sound on; bought with
      // sound off stays locked.
      this.announceHour.setLocked(!purchased || !this.useSound.isChecked());
      this.handler.post(new ClockConfigRunnable(this, PurchaseState.isUnlockAllPurchased()));
   }

   /**
    * Removes the more-Thor entry when enabled, e.g. once everything is bought.
    */
   void hideMoreThorPreference(boolean enabled) {
      Preference moreThor = this.findPreference("pref_appwidget_clock_morethor");
      // After removePreference the lookup returns null, so later resumes do nothing here.
      if(enabled && moreThor != null) {
         this.getPreferenceScreen().removePreference(moreThor);
      }
   }

   /**
    * The widget is bought but sound is off, so the hour cannot be announced.
    */
   boolean isAnnounceHourDisabled() {
      // Not bought gives false, since the lock then comes from the missing purchase rather than
      // from sound.
      return PurchaseState.isClockWidgetPurchased() && !this.useSound.isChecked();
   }

   @Override
   protected Class<? extends AppWidgetService> getServiceClass() {
      return ClockAppWidgetService.class;
   }

   @Override
   protected void putResultExtras(Intent intent) {
      intent.putExtra("appwidgetclock24hour", this.use24Hour.isChecked());
      intent.putExtra("appwidgetclockusecelsius", this.useCelsius.isChecked());
      intent.putExtra("appwidgetclockusesound", this.useSound.isChecked());
      intent.putExtra("appwidgetclockannouncehour", this.announceHour.isChecked());
      intent.putExtra("appwidgetclocknewwidget", this.newWidget);
      // Purchase state is read at finishing, so a purchase made during this session is included.
      intent.putExtra("appwidgetclockpurchased", PurchaseState.isClockWidgetPurchased());
   }

}
