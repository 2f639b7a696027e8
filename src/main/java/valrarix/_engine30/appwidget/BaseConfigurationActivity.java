/*
 * Base class for a widget's settings screen. onCreate reads the widget id from the starting
 * intent, notes whether the home screen opened it to configure a new placement, and sets a
 * cancelled result that carries that id. The settings only take effect in finish(): for a valid
 * id, it starts the subclass's service with ACTION_CONFIGURE, the id and the subclass's extras,
 * then switches the result to RESULT_OK. Subclasses supply the service class and the extras.
 */
package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import valrarix._engine30.AppContext;

/**
 * The configuration screen of one widget, opened by the home screen when the widget is placed
 * (ACTION_APPWIDGET_CONFIGURE) or by the widget itself. On finishing it hands the settings back to
 * the widget's service and answers the home screen with the widget's id.
 */
public abstract class BaseConfigurationActivity extends PreferenceActivity {
    /**
     * Stays INVALID_APPWIDGET_ID when the starting intent has no id extra, and then finish()
     * neither starts the service nor changes the result.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Opened by the home screen for a widget being placed.
     */
    protected boolean newWidget = false;

    protected abstract Class<? extends AppWidgetService> getServiceClass();

    /**
     * Puts the settings chosen here into the intent handed to the service.
     */
    protected abstract void putResultExtras(Intent intent);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.set(this);
        final Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        newWidget = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction());
        // Leaving by any other way than finish() leaves a placed widget unconfigured.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        // With no id there is nothing to configure. super.finish() closes the screen directly,
        // bypassing the override, so no service is started and the cancelled result stands.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            super.finish();
        }
    }

    @Override
    public void finish() {
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            final Intent intent = new Intent(this, getServiceClass());
            intent.setAction(AppWidgetService.ACTION_CONFIGURE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            putResultExtras(intent);
            startService(intent);
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }
        super.finish();
    }
}
