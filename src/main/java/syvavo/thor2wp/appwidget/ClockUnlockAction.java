/*
 * Supplies the extra appwidgetclockrequestunlock set to true, which ClockAppWidget adds to the
 * configuration Intent when the unlock action arrives.
 */
package syvavo.thor2wp.appwidget;

import android.content.Intent;

import valrarix._engine30.appwidget.IntentExtrasProvider;

class ClockUnlockAction implements IntentExtrasProvider {

   final ClockAppWidget host;

   ClockUnlockAction(final ClockAppWidget host) {
      super();
      this.host = host;
   }

   @Override
   public void addExtras(Intent target) {
      target.putExtra("appwidgetclockrequestunlock", true);
   }

}
