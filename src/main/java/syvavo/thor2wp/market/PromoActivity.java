/*
 * Builds a pager holding every PromoType except None, then keeps page dots, arrows and tracking in
 * step as pages change or purchases arrive. StoreBilling reports to onPurchaseResult here, which
 * records the product in PurchaseState and refreshes the pages. PurchaseState is asked again each
 * time the activity is created, so the pages start from the store's current answer.
 */
package syvavo.thor2wp.market;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;
import com.syvavo.billing.StoreBilling;

import syvavo.thor2wp.R;
import valrarix._engine30.AppContext;

/**
 * The store: a pager with one page per promo still needed, page dots and arrows. The settings
 * screen starts it with launch mode 1 and request code 4001 and gets RESULT_OK back.
 */
public class PromoActivity
        extends FragmentActivity
        implements StoreBilling.PurchaseListener {
    protected ViewPager pager;
    protected PromoPagerAdapter pagerAdapter;
    // page count the indicator rows were last switched for
    protected int indicatorPageCount = 0;
    // set by the arrows, so their page change is not tracked again as a swipe
    protected boolean pageChangeSuppressed = false;
    protected int launchMode = 0;

    private bh mTracker = null;

    protected void refreshPage() {
        // runOnUiThread runs the update at once on the UI thread and posts it otherwise, so this
        // can be called from any thread.
        runOnUiThread(new PageIndicatorUpdater(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContext.set(this);
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mTracker = al.a(getApplicationContext()).a("UA-00000000-0");
        launchMode = getIntent().getIntExtra("promoactivitylaunchmode", 0);
        // Re-asks the store, so purchases made elsewhere since the last query are known before the
        // pages are built.
        PurchaseState.restore();

        setContentView(R.layout.promo_layout);
        pager = (ViewPager) findViewById(R.id.promo_pager);

        pagerAdapter = new PromoPagerAdapter(this, getSupportFragmentManager());
        // Every type but None is added, in the enum's order.
        for (PromoType type : PromoType.values()) {
            if (type != PromoType.None) {
                pagerAdapter.addTab(type);
            }
        }
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new PromoPageChangeListener(this));

        refreshPage();
        recordVisit();
    }

    @Override
    public void onBackPressed() {
        if (launchMode == 1) {
            // Only a launch from a settings screen, mode 1, gets RESULT_OK; mode 0 sets no result.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    public boolean isPromoNeeded(PromoType type) {
        switch (type) {
            case UnlockAll:
                return !PurchaseState.isUnlockAllPurchased();
            case Wallpaper:
                return !PurchaseState.isWallpaperPurchased();
            case ClockAppWidget:
                return !PurchaseState.isClockWidgetPurchased();
            case StickerAppWidget:
                return !PurchaseState.isStickerWidgetPurchased();
            case Keyboard:
                // The keyboard and Cap2 pages are judged by whether their app is installed, not by
                // a purchase.
                return !PurchaseState.isKeyboardInstalled(this);
            case CapAmerica2Upsell:
                return !PurchaseState.isCap2Installed(this);
            // Any other type, None included, counts as still needed.
            default:
                return true;
        }
    }

    public void startPurchase(String productId) {
        StoreBilling.purchase(this, productId, this);
    }

    @Override
    public void onPurchaseResult(String productId, boolean purchased) {
        // An unpaid answer changes nothing; a bought product's page drops out.
        if (purchased) {
            // Recorded locally at once, without waiting for the store to be asked again.
            PurchaseState.setPurchased(productId);
            pagerAdapter.refreshEnabledTabs();
            refreshPage();
        }
    }

    public void trackInteraction(String action, String label) {
        mTracker.trackEvent("Promo", action, label, 0);
    }

    /**
     * Tracks a view of the page now showing.
     */
    public void recordVisit() {
        // The pager's position goes through toGlobalIndex before it indexes tabs; the view name is
        // "/promo/" plus the type's string form.
        PromoType type = pagerAdapter.tabs.get(pagerAdapter.toGlobalIndex(pager.getCurrentItem())).type;
        mTracker.trackView("/promo/" + type);
    }
}
