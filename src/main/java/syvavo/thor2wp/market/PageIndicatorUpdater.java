/*
 * Keeps the promo screen's page indicator in step with the pager: a row of dots sized to the
 * enabled page count, plus left and right arrows. run reads the count from the adapter and the
 * current index from the pager. It shows only the dot row for that count and lights the dot for
 * the current page. It shows each arrow only where a neighbouring page exists. Each shown arrow
 * gets a new listener that holds the current index, so run has to be called again after every page
 * or count change; otherwise a tap moves from a stale position. The row size last shown is cached
 * in the activity's indicatorPageCount.
 */
package syvavo.thor2wp.market;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import syvavo.thor2wp.R;

class PageIndicatorUpdater
implements Runnable
{
    /**
     * The arrow listeners reach the pager, the tracking call and pageChangeSuppressed through this
     * field.
     */
    final PromoActivity activity;

    PageIndicatorUpdater(PromoActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes no arguments; every value is read from the activity at the moment it runs.
     */
    @Override
    public void run() {
        // Counts enabled tabs only, so a disabled promo gets neither a dot nor an arrow step.
        int pageCount = activity.pagerAdapter.getCount();
        int pageIndex = activity.pager.getCurrentItem();
        // Row visibility is redone only when the count differs from the cached one, so repeat runs
        // on the same count skip these lookups.
        if (pageCount != activity.indicatorPageCount) {
            LinearLayout p2 = (LinearLayout)activity.findViewById(R.id.promo_page_indicator_2);
            // Only the row whose size matches pageCount stays shown. With 0, 1 or more than 7
            // pages, every row is gone.
            p2.setVisibility(pageCount == 2 ? View.VISIBLE : View.GONE);
            LinearLayout p3 = (LinearLayout)activity.findViewById(R.id.promo_page_indicator_3);
            p3.setVisibility(pageCount == 3 ? View.VISIBLE : View.GONE);
            LinearLayout p4 = (LinearLayout)activity.findViewById(R.id.promo_page_indicator_4);
            p4.setVisibility(pageCount == 4 ? View.VISIBLE : View.GONE);
            LinearLayout p5 = (LinearLayout)activity.findViewById(R.id.promo_page_indicator_5);
            p5.setVisibility(pageCount == 5 ? View.VISIBLE : View.GONE);
            LinearLayout p6 = (LinearLayout)activity.findViewById(R.id.promo_page_indicator_6);
            p6.setVisibility(pageCount == 6 ? View.VISIBLE : View.GONE);
            LinearLayout p7 = (LinearLayout)activity.findViewById(R.id.promo_page_indicator_7);
            p7.setVisibility(pageCount == 7 ? View.VISIBLE : View.GONE);
            // Caches the count; the switch below reads this field, which now equals pageCount.
            activity.indicatorPageCount = pageCount;
        }
        // A page exists to the left whenever pageIndex is above 0.
        ImageView lArrow = (ImageView)activity.findViewById(R.id.promo_arrow_left);
        // INVISIBLE hides the arrow but keeps its space, so the dots do not shift. Clearing the
        // listener keeps a hidden arrow from reacting.
        if (pageIndex <= 0) {
            lArrow.setVisibility(View.INVISIBLE);
            lArrow.setOnClickListener(null);
        }
        else {
            lArrow.setVisibility(View.VISIBLE);
            // A new listener is made on each run to capture this index; on page 2, for example, a
            // tap goes to page 1.
            lArrow.setOnClickListener(new LeftArrowListener(this, pageIndex));
        }

        // The right arrow and dots depend on the row size. With 0 or more than 7 pages, no case
        // matches and the right arrow keeps the state from the previous run.
        ImageView rArrow;
        switch (activity.indicatorPageCount) {
            // One page has no dot row and no right neighbour, so only the arrow is hidden.
            case 1:
                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                rArrow.setVisibility(View.INVISIBLE);
                rArrow.setOnClickListener(null);
                break;
            // Exactly one dot is on: the one whose position equals pageIndex; the other dot is set
            // off.
            case 2:

                ((ImageView)activity.findViewById(R.id.promo_page_2_1)).setImageResource(pageIndex == 0 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_2_2)).setImageResource(pageIndex == 1 ? R.drawable.pagination_on : R.drawable.pagination_off);

                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                // The last index is the count minus one, here 1; the arrow hides from that index
                // on.
                if (pageIndex >= 1) {
                    rArrow.setVisibility(View.INVISIBLE);
                    rArrow.setOnClickListener(null);
                }
                else {
                    rArrow.setVisibility(View.VISIBLE);
                    rArrow.setOnClickListener(new RightArrowTwoListener(this, pageIndex));
                }
                break;
            // Three pages follow the same pattern; the last index is 2.
            case 3:

                ((ImageView)activity.findViewById(R.id.promo_page_3_1)).setImageResource(pageIndex == 0 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_3_2)).setImageResource(pageIndex == 1 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_3_3)).setImageResource(pageIndex == 2 ? R.drawable.pagination_on : R.drawable.pagination_off);

                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                if (pageIndex >= 2) {
                    rArrow.setVisibility(View.INVISIBLE);
                    rArrow.setOnClickListener(null);
                }
                else {
                    rArrow.setVisibility(View.VISIBLE);
                    rArrow.setOnClickListener(new RightArrowThreeListener(this, pageIndex));
                }
                break;
            // Four pages, last index 3.
            case 4:

                ((ImageView)activity.findViewById(R.id.promo_page_4_1)).setImageResource(pageIndex == 0 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_4_2)).setImageResource(pageIndex == 1 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_4_3)).setImageResource(pageIndex == 2 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_4_4)).setImageResource(pageIndex == 3 ? R.drawable.pagination_on : R.drawable.pagination_off);

                // Example with 4 pages on index 2: dot 4_3 is on, the arrow stays visible since 2
                // < 3, and its listener moves to index 3. On index 3 the arrow hides.
                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                if (pageIndex >= 3) {
                    rArrow.setVisibility(View.INVISIBLE);
                    rArrow.setOnClickListener(null);
                }
                else {
                    rArrow.setVisibility(View.VISIBLE);
                    rArrow.setOnClickListener(new RightArrowFourListener(this, pageIndex));
                }
                break;
            // Five pages, last index 4.
            case 5:

                ((ImageView)activity.findViewById(R.id.promo_page_5_1)).setImageResource(pageIndex == 0 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_5_2)).setImageResource(pageIndex == 1 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_5_3)).setImageResource(pageIndex == 2 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_5_4)).setImageResource(pageIndex == 3 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_5_5)).setImageResource(pageIndex == 4 ? R.drawable.pagination_on : R.drawable.pagination_off);

                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                if (pageIndex >= 4) {
                    rArrow.setVisibility(View.INVISIBLE);
                    rArrow.setOnClickListener(null);
                }
                else {
                    rArrow.setVisibility(View.VISIBLE);
                    rArrow.setOnClickListener(new RightArrowFiveListener(this, pageIndex));
                }
                break;
            // Six pages, last index 5.
            case 6:

                ((ImageView)activity.findViewById(R.id.promo_page_6_1)).setImageResource(pageIndex == 0 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_6_2)).setImageResource(pageIndex == 1 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_6_3)).setImageResource(pageIndex == 2 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_6_4)).setImageResource(pageIndex == 3 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_6_5)).setImageResource(pageIndex == 4 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_6_6)).setImageResource(pageIndex == 5 ? R.drawable.pagination_on : R.drawable.pagination_off);

                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                if (pageIndex >= 5) {
                    rArrow.setVisibility(View.INVISIBLE);
                    rArrow.setOnClickListener(null);
                }
                else {
                    rArrow.setVisibility(View.VISIBLE);
                    rArrow.setOnClickListener(new RightArrowSixListener(this, pageIndex));
                }
                break;
            // Seven pages, the largest row; last index 6.
            case 7:

                ((ImageView)activity.findViewById(R.id.promo_page_7_1)).setImageResource(pageIndex == 0 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_7_2)).setImageResource(pageIndex == 1 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_7_3)).setImageResource(pageIndex == 2 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_7_4)).setImageResource(pageIndex == 3 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_7_5)).setImageResource(pageIndex == 4 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_7_6)).setImageResource(pageIndex == 5 ? R.drawable.pagination_on : R.drawable.pagination_off);
                ((ImageView)activity.findViewById(R.id.promo_page_7_7)).setImageResource(pageIndex == 6 ? R.drawable.pagination_on : R.drawable.pagination_off);

                rArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
                if (pageIndex >= 6) {
                    rArrow.setVisibility(View.INVISIBLE);
                    rArrow.setOnClickListener(null);
                }
                else {
                    rArrow.setVisibility(View.VISIBLE);
                    rArrow.setOnClickListener(new RightArrowSevenListener(this, pageIndex));
                }
                break;
        }
    }
}
