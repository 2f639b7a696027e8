// Stand-in for the analytics library's entry point (the real one is not served by any registry):
// al.a(context) gives the instance, a(trackingId) gives the tracker that records hits.
package com.google.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class al {
    private static al instance;
    private final Map<String, bh> trackers = new HashMap<String, bh>();

    public static synchronized al a(Context context) {
        if (instance == null) {
            instance = new al();
        }
        return instance;
    }

    public synchronized bh a(String trackingId) {
        bh tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new bh(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
