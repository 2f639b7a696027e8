// Stand-in for the app store's in-app billing service (no registry serves it): it answers
// "not purchased" to every purchase and query; only a test's own markPurchased call makes a
// product owned. It records each purchase request in memory and logs it.
package com.syvavo.billing;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreBilling {
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean purchased);
    }

    public static final List<String> requests = new ArrayList<String>();
    private static final Set<String> owned = new HashSet<String>();

    /** For tests only: marks a product as bought. */
    public static synchronized void markPurchased(String productId) {
        owned.add(productId);
    }

    /** For tests only: forgets every purchase and request. */
    public static synchronized void reset() {
        owned.clear();
        requests.clear();
    }

    public static synchronized boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        boolean purchased;
        synchronized (StoreBilling.class) {
            requests.add(productId);
            purchased = owned.contains(productId);
        }
        Log.i("StoreBilling", productId + (purchased ? " purchased" : " not purchased"));
        listener.onPurchaseResult(productId, purchased);
    }
}
