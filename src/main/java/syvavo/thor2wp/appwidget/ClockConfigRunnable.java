/*
 * Runnable that calls hideMoreThorPreference on the given configuration activity, passing the flag
 * fixed at construction.
 */
package syvavo.thor2wp.appwidget;

class ClockConfigRunnable implements Runnable {

   final ClockAppWidgetConfigurationActivity activity;
   private final boolean enabled;

   ClockConfigRunnable(ClockAppWidgetConfigurationActivity activity, boolean enabled) {
     super();
     this.activity = activity;
     this.enabled = enabled;
  }

   @Override
   public void run() {
      activity.hideMoreThorPreference(enabled);
   }

}
