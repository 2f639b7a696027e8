// Stand-in for the ad network's SDK: records each reported event in memory and logs it.
package com.syvavo.ads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdTracker {
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void reportEvent(Context context, String name) {
        events.add(name);
        Log.i("AdTracker", name);
    }
}
