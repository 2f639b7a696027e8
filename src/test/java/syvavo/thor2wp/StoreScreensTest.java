/*
 * Drives the store's paged promo screen and the upsell screen under Robolectric, checking page
 * counts, indicator dots, arrows, purchase buttons and the recorded hits. Every test starts from
 * setUp, which resets StoreBilling and empties the hit list, then opens a screen through open().
 * open() builds the activity and drains the main looper so that posted work has run before any
 * assertion. Purchases are faked with StoreBilling.markPurchased, either before a screen opens or
 * while it is open. The pager's adapter count then shows how many promos the store still offers.
 */
package syvavo.thor2wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;
import com.syvavo.billing.StoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import syvavo.thor2wp.market.PromoActivity;
import syvavo.thor2wp.market.PurchaseState;
import syvavo.thor2wp.market.UpsellActivity;

@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    /**
     * Its hits list is read by every test; setUp empties it so that hits left by an earlier test
     * cannot satisfy a contains check.
     */
    private bh tracker;

    @Before
    public void setUp() {
        // Resetting billing first means nothing is purchased at the start, which is why an
        // untouched store shows all seven pages.
        StoreBilling.reset();
        tracker = al.a(RuntimeEnvironment.getApplication()).a("UA-00000000-0");
        tracker.hits.clear();
    }

    /**
     * A launchMode of 0 puts no extra, as the upsell test uses it; any other value goes into the
     * promoactivitylaunchmode extra. setup() creates, starts and resumes the activity, and idling
     * the looper afterwards runs work posted during layout.
     */
    private static <T extends Activity> T open(Class<T> cls, int launchMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (launchMode != 0) {
            intent.putExtra("promoactivitylaunchmode", launchMode);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Tests read the adapter count as the number of promos still offered and the current item as
     * the page shown.
     */
    private static android.support.v4.view.ViewPager pager(Activity a) {
        return (android.support.v4.view.ViewPager) a.findViewById(R.id.promo_pager);
    }

    /**
     * Purchase buttons and links live on pages inside the pager, so it is searched first. Arrows
     * and the settings view are found through the activity. A view found in neither place causes a
     * NullPointerException. Idling after the click lets handlers that post to the looper finish.
     */
    private static void click(Activity a, int id) {
        View v = pager(a).findViewById(id);
        if (v == null) {
            v = a.findViewById(id);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the dot's drawable was created from, for example pagination_on for
     * the dot of the page shown. It throws ClassCastException if the id is not an ImageView.
     */
    private static int dot(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager, so a lookup for that package
     * name finds it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void storePagesDotsArrowsAndBack() {
        PromoActivity a = open(PromoActivity.class, 1);
        // With seven pages, the seven-dot indicator row is shown and the six-dot row is gone. On
        // page 0 the first dot is on and there is no left arrow.
        assertEquals(7, pager(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.promo_page_indicator_7).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.promo_page_indicator_6).getVisibility());
        assertEquals(R.drawable.pagination_on, dot(a, R.id.promo_page_7_1));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.promo_arrow_left).getVisibility());

        // The right arrow moves from page 0 to page 1, moving the lit dot from 7_1 to 7_2 and
        // revealing the left arrow; the left arrow then returns to page 0.
        click(a, R.id.promo_arrow_right);
        assertEquals(1, pager(a).getCurrentItem());
        assertEquals(R.drawable.pagination_off, dot(a, R.id.promo_page_7_1));
        assertEquals(R.drawable.pagination_on, dot(a, R.id.promo_page_7_2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.promo_arrow_left).getVisibility());
        click(a, R.id.promo_arrow_left);
        assertEquals(0, pager(a).getCurrentItem());
        assertTrue(tracker.hits.contains("event Promo/Click Right Arrow/goto right item/0"));
        assertTrue(tracker.hits.contains("event Promo/Click Left Arrow/goto left item/0"));
        // an arrow's move is not counted again as a swipe
        assertFalse(tracker.hits.contains("event Promo/Swipe/swipe to item/0"));

        // last page: no right arrow
        pager(a).setCurrentItem(6);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.promo_arrow_right).getVisibility());
        // Setting the item directly, rather than through an arrow, is what records the swipe
        // event.
        assertTrue(tracker.hits.contains("event Promo/Swipe/swipe to item/0"));

        // The settings view closes the store with RESULT_OK.
        click(a, R.id.promo_settings);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void storeOpensOnPagesStillNeeded() {
        // With the wallpaper bought and the keyboard package installed, two of the seven promos
        // drop out. That leaves five pages and the five-dot row, while unlock-all is still
        // offered.
        StoreBilling.markPurchased("thor_wallpaper");
        install("syvavo.keyboard");
        PromoActivity a = open(PromoActivity.class, 1);
        assertEquals(5, pager(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.promo_page_indicator_5).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.promo_page_indicator_7).getVisibility());
        assertTrue(a.isPromoNeeded(syvavo.thor2wp.market.PromoType.UnlockAll));

        // unlock-all stands for every product of the app, not for the separate apps
        StoreBilling.markPurchased("thor_unlock_all");
        // A fresh activity is opened to see the new count. Two pages remain, and the clock widget
        // reports as purchased even though its own product was never marked.
        a = open(PromoActivity.class, 1);
        assertEquals(2, pager(a).getAdapter().getCount());
        assertTrue(PurchaseState.isWallpaperPurchased() && PurchaseState.isClockWidgetPurchased());
    }

    @Test
    public void purchaseAnsweredUnpaidThenBought() {
        PromoActivity a = open(PromoActivity.class, 1);
        // The button sends exactly one request, for thor_unlock_all. Nothing was marked bought, so
        // the purchase stays unpaid, the pager keeps seven pages and it stays on page 0.
        click(a, R.id.purchase_unlock_all);
        assertEquals("thor_unlock_all", StoreBilling.requests.get(0));
        assertFalse(PurchaseState.isUnlockAllPurchased());
        assertEquals(7, pager(a).getAdapter().getCount());
        assertEquals(0, pager(a).getCurrentItem());
        assertTrue(tracker.hits.contains("event Promo/Click Purchase Button/click purchase unlock all/0"));

        // Marking the clock product before its button is pressed makes this purchase succeed. The
        // store then drops that page, going from seven to six, and switches to the six-dot row.
        StoreBilling.markPurchased("thor_widget_clock");
        pager(a).setCurrentItem(2);
        click(a, R.id.purchase_clock_widget);
        assertTrue(PurchaseState.isClockWidgetPurchased());
        assertEquals(6, pager(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.promo_page_indicator_6).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.promo_page_indicator_7).getVisibility());
    }

    @Test
    public void upsellLinkOpensViewer() {
        PromoActivity a = open(PromoActivity.class, 1);
        // Page 5 holds the cap2 link button.
        pager(a).setCurrentItem(5);
        click(a, R.id.goto_cap2_url);
        // The link starts an ACTION_VIEW intent whose data is the promo_upsell_cap2_url string,
        // and it records the cap2 upsell event.
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(a.getString(R.string.promo_upsell_cap2_url), viewer.getDataString());
        assertTrue(tracker.hits.contains("event Promo/Click Cap 2 Upsell Button/click cap2 upsell button/0"));
    }

    @Test
    public void upsellScreenOpens() {
        // Opened with launch mode 0, so no extra is passed. The screen still shows seven pages and
        // records a page view for the UnlockAll promo.
        UpsellActivity a = open(UpsellActivity.class, 0);
        assertEquals(7, pager(a).getAdapter().getCount());
        assertTrue(tracker.hits.contains("view /promo/UnlockAll"));
        // not started for a result: back leaves none
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
