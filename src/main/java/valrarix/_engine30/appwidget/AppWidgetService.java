package valrarix._engine30.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.RemoteViews;

import valrarix._engine30.AppContext;

/**
 * Keeps the placed widgets of one kind, one per id, updates them at the start of each minute and
 * routes the actions of their taps to them. The provider starts it with ACTION_UPDATE or
 * ACTION_DELETE and the widgets' ids; the configuration screen with ACTION_CONFIGURE.
 */
public abstract class AppWidgetService extends Service {
    public static final String ACTION_UPDATE = "valrarix._engine30.appwidget.ACTION_UPDATE";
    public static final String ACTION_DELETE = "valrarix._engine30.appwidget.ACTION_DELETE";
    public static final String ACTION_CONFIGURE = "valrarix._engine30.appwidget.ACTION_CONFIGURE";

    protected final SparseArray<BaseAppWidget> widgets = new SparseArray<BaseAppWidget>();
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable minuteTick = new Runnable() {
        @Override
        public void run() {
            final long now = System.currentTimeMillis();
            updateAppWidgets(now);
            handler.postDelayed(this, 60000L - now % 60000L);
        }
    };

    /**
     * A new widget for that id, with its saved settings.
     */
    protected abstract BaseAppWidget createAppWidget(int appWidgetId);

    /**
     * The configuration screen handed back the widget's settings in intent.
     */
    protected abstract void onConfigure(BaseAppWidget widget, Intent intent);

    /**
     * The widget left the home screen.
     */
    protected abstract void onAppWidgetRemoved(BaseAppWidget widget);

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.set(this);
        final long now = System.currentTimeMillis();
        handler.postDelayed(minuteTick, 60000L - now % 60000L);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(minuteTick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && intent.getAction() != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action) || ACTION_DELETE.equals(action)) {
                final int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                for (int i = 0; ids != null && i < ids.length; i++) {
                    final BaseAppWidget widget = getAppWidget(ids[i]);
                    if (ACTION_DELETE.equals(action)) {
                        onAppWidgetRemoved(widget);
                        widgets.remove(ids[i]);
                    } else {
                        widget.requestUpdate();
                    }
                }
            } else {
                final int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    final BaseAppWidget widget = getAppWidget(id);
                    if (ACTION_CONFIGURE.equals(action)) {
                        onConfigure(widget, intent);
                    } else {
                        widget.onAction(action);
                        widget.onCustomAction(action);
                    }
                }
            }
            final long now = System.currentTimeMillis();
            for (int i = 0; i < widgets.size(); i++) {
                final BaseAppWidget widget = widgets.valueAt(i);
                if (widget.updateRequested) {
                    updateAppWidget(widget, now);
                }
            }
        }
        return START_STICKY;
    }

    public BaseAppWidget getAppWidget(final int appWidgetId) {
        BaseAppWidget widget = widgets.get(appWidgetId);
        if (widget == null) {
            widget = createAppWidget(appWidgetId);
            widgets.put(appWidgetId, widget);
        }
        return widget;
    }

    /**
     * Updates every kept widget as of now.
     */
    public void updateAppWidgets(final long now) {
        for (int i = 0; i < widgets.size(); i++) {
            updateAppWidget(widgets.valueAt(i), now);
        }
    }

    protected void updateAppWidget(final BaseAppWidget widget, final long now) {
        widget.updateRequested = false;
        widget.onUpdate(this, now);
        widget.onBuildRemoteViews(this, now);
    }

    public void updateAppWidget(final int appWidgetId, final RemoteViews views) {
        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views);
    }
}
