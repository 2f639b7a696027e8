/*
 * A static holder of one Context for the engine's helpers; until set runs, get and getContext
 * return null and getResources throws.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;

/**
 * The application's context, set by whichever component starts first and shared by the engine.
 */
public class AppContext {
    private static Context context;

    public static void set(final Context c) {
        // Stores the application-wide context in preference to the component passed in.
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static InputStream openRawResource(final int id) {
        return getResources().openRawResource(id);
    }
}
