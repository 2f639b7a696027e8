/*
 * Reacts only to page selection: redraws, tracks a swipe unless an arrow set pageChangeSuppressed,
 * then tracks a page view.
 */
package syvavo.thor2wp.market;

import android.support.v4.view.ViewPager;

/**
 * Redraws the dots and arrows on every page selection; a page reached by swiping is tracked here,
 * one reached by an arrow was tracked by the arrow.
 */
class PromoPageChangeListener
implements ViewPager.OnPageChangeListener
{
    final PromoActivity activity;

    PromoPageChangeListener(PromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        activity.refreshPage();
        // The flag is read first and cleared after, so it covers exactly one selection; left set,
        // the next real swipe would go untracked.
        if (!activity.pageChangeSuppressed) {
            activity.trackInteraction("Swipe", "swipe to item");
        }
        activity.pageChangeSuppressed = false;
        activity.recordVisit();
    }
}
