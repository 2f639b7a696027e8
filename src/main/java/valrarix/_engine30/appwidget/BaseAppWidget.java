package valrarix._engine30.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import valrarix._engine30.AppContext;

/**
 * One placed home-screen widget, kept by its AppWidgetService. The service calls onUpdate and
 * onBuildRemoteViews on each update and hands the widget the actions of its own taps.
 */
public abstract class BaseAppWidget {
    protected final int appWidgetId;
    boolean updateRequested = false;

    public BaseAppWidget(final int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    /**
     * Asks the service to update this widget as soon as it has handled the current intent.
     */
    public void requestUpdate() {
        updateRequested = true;
    }

    /**
     * A PendingIntent that brings action back to this widget through its service.
     */
    protected PendingIntent getActionIntent(final String action) {
        final Context context = AppContext.getContext();
        final Intent intent = new Intent(context, getServiceClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data makes each widget's intent for each action a PendingIntent of its own.
        intent.setData(Uri.parse("appwidget://" + appWidgetId + "/" + action));
        return PendingIntent.getService(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void openConfiguration() {
        openConfigurationWithExtras(null);
    }

    public void openConfigurationWithExtras(final IntentExtrasProvider extras) {
        final Context context = AppContext.getContext();
        final Intent intent = new Intent(context, getConfigActivityClass());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        putConfigExtras(intent);
        if (extras != null) {
            extras.addExtras(intent);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called on each update before onBuildRemoteViews, with the update's time.
     */
    public void onUpdate(final AppWidgetService widgetService, final long now) {
    }

    /**
     * Builds the widget's views and passes them to widgetService.updateAppWidget.
     */
    public abstract void onBuildRemoteViews(AppWidgetService widgetService, long now);

    /**
     * An action of this widget's own taps, handled within the service.
     */
    protected void onAction(final String action) {
    }

    /**
     * Every action, after onAction: for work outside the widget, such as starting another app.
     */
    protected void onCustomAction(final String action) {
    }

    /**
     * Puts the widget's settings into the intent that opens its configuration.
     */
    protected void putConfigExtras(final Intent startIntent) {
    }

    protected abstract Class<? extends AppWidgetService> getServiceClass();

    protected abstract Class<? extends BaseConfigurationActivity> getConfigActivityClass();
}
