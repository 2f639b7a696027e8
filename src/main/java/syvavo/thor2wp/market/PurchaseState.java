/*
 * Keeps a static set of owned product ids, filled lazily from StoreBilling on the first query and
 * added to as purchases succeed; all set access is synchronized on the class. restore can be
 * called again to re-query the store. The per-product checks accept either the product's own id or
 * unlock-all, while the keyboard and Cap2 checks ask the package manager instead.
 */
package syvavo.thor2wp.market;

import android.content.Context;
import android.content.pm.PackageManager;

import com.syvavo.billing.StoreBilling;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own record of what was bought, filled from the store's answers. Unlock-all counts as
 * every product bought; the keyboard and the Cap2 upsell are separate apps, checked by install.
 */
public class PurchaseState {
    public static final String UNLOCK_ALL = "thor_unlock_all";
    public static final String WALLPAPER = "thor_wallpaper";
    public static final String CLOCK_WIDGET = "thor_widget_clock";
    public static final String STICKER_WIDGET = "thor_widget_sticker";
    public static final String KEYBOARD = "thor_keyboard";

    // placeholder package names of the separate apps the keyboard and Cap2 pages offer
    static final String KEYBOARD_PACKAGE = "syvavo.keyboard";
    static final String CAP2_PACKAGE = "syvavo.upsell.a";

    /**
     * Only these ids are asked of the store on restore; any other id is known only if setPurchased
     * added it since.
     */
    private static final String[] PRODUCTS = {UNLOCK_ALL, WALLPAPER, CLOCK_WIDGET, STICKER_WIDGET, KEYBOARD};
    private static final Set<String> purchased = new HashSet<String>();
    private static boolean restored = false;

    /**
     * Asks the store again which products are owned.
     */
    public static synchronized void restore() {
        // Clearing first drops anything the store no longer reports, including ids added by
        // setPurchased that the store does not list yet.
        purchased.clear();
        for (String productId : PRODUCTS) {
            if (StoreBilling.isPurchased(productId)) {
                purchased.add(productId);
            }
        }
        restored = true;
    }

    static synchronized void setPurchased(String productId) {
        // Restoring before adding matters: a first restore after this would clear the set and lose
        // the id just added.
        if (!restored) {
            restore();
        }
        purchased.add(productId);
    }

    static synchronized boolean isPurchased(String productId) {
        if (!restored) {
            restore();
        }
        return purchased.contains(productId);
    }

    public static boolean isUnlockAllPurchased() {
        return isPurchased(UNLOCK_ALL);
    }

    public static boolean isWallpaperPurchased() {
        // Example: owning only thor_unlock_all gives true here, and in the clock and sticker
        // checks too.
        return isPurchased(WALLPAPER) || isUnlockAllPurchased();
    }

    public static boolean isClockWidgetPurchased() {
        return isPurchased(CLOCK_WIDGET) || isUnlockAllPurchased();
    }

    public static boolean isStickerWidgetPurchased() {
        return isPurchased(STICKER_WIDGET) || isUnlockAllPurchased();
    }

    public static boolean isKeyboardInstalled(Context context) {
        return isInstalled(context, KEYBOARD_PACKAGE);
    }

    public static boolean isCap2Installed(Context context) {
        return isInstalled(context, CAP2_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; flags 0 asks
            // for no extra data.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
