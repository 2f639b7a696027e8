// Stand-in for the analytics library's tracker: records each hit in memory and logs it
// instead of sending it anywhere.
package com.google.a.a.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class bh {
    public final String trackingId;
    public final List<String> hits = new ArrayList<String>();

    bh(String trackingId) {
        this.trackingId = trackingId;
    }

    private synchronized void record(String hit) {
        hits.add(hit);
        Log.i("Analytics", trackingId + " " + hit);
    }

    public void trackView(String view) {
        record("view " + view);
    }

    public void trackEvent(String category, String action, String label, long value) {
        record("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void trackTiming(String category, long millis, String name, String label) {
        record("timing " + category + "/" + millis + "/" + name + "/" + label);
    }
}
