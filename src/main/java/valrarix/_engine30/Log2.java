/*
 * Thin front over android.util.Log that sends every message under one shared tag, with one method
 * per level from debug to error.
 */
package valrarix._engine30;

import android.util.Log;

/**
 * The engine's log, on android.util.Log.
 */
public class Log2 {
    /**
     * One tag for all levels, so every engine message can be filtered together.
     */
    private static final String TAG = "Engine";

    public static void log(final String message) {
        Log.d(TAG, message);
    }

    public static void info(final String message) {
        Log.i(TAG, message);
    }

    public static void warn(final String message) {
        Log.w(TAG, message);
    }

    public static void error(final String message) {
        Log.e(TAG, message);
    }
}
