/*
 * Forwards the home screen's widget broadcasts to ClockAppWidgetService as explicit start intents
 * carrying the widget ids and an update or delete action, and stops the service once no clock
 * widget is left.
 */
package syvavo.thor2wp.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import valrarix._engine30.appwidget.AppWidgetService;

/**
 * The home screen's entry for the clock widget: hands placed and removed widgets to
 * ClockAppWidgetService, which keeps and draws them.
 */
public class ClockAppWidgetProvider extends AppWidgetProvider {

   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      this.startService(context, AppWidgetService.ACTION_UPDATE, appWidgetIds);
   }

   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      this.startService(context, AppWidgetService.ACTION_DELETE, appWidgetIds);
   }

   @Override
   public void onDisabled(Context context) {
      // onDisabled comes after the last clock widget is removed, so the service has nothing left
      // to draw.
      context.stopService(new Intent(context, ClockAppWidgetService.class));
   }

   protected void startService(Context context, String action, int[] appWidgetIds) {
      Intent intent = new Intent(context, ClockAppWidgetService.class);
      intent.setAction(action);
      // All ids go in one intent under the platform's standard ids extra, with one action for the
      // whole batch.
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
      context.startService(intent);
   }

}
