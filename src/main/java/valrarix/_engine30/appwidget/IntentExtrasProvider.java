/*
 * Lets a caller add its own extras to an intent just before it is sent.
 */
package valrarix._engine30.appwidget;

import android.content.Intent;

/**
 * Adds extras to an intent before it is sent, e.g. the configuration intent a widget opens.
 */
public interface IntentExtrasProvider {
    void addExtras(Intent target);
}
