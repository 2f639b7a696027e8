/*
 * Moves the pager one page back from the index captured when PageIndicatorUpdater created this
 * listener. It logs the click first.
 */
package syvavo.thor2wp.market;

import android.view.View;

class LeftArrowListener
implements View.OnClickListener
{
    private final int position;
    final PageIndicatorUpdater owner;
    LeftArrowListener(PageIndicatorUpdater updater, int thisPagePosition) {
        owner = updater;
        position = thisPagePosition;
    }

    @Override
    public void onClick(View v) {
        owner.activity.trackInteraction("Click Left Arrow", "goto left item");
        // The flag is set before the page change, so the activity can see that the change came
        // from an arrow.
        owner.activity.pageChangeSuppressed = true;
        // position is at least 1, because the updater attaches this listener only when pageIndex
        // is above 0.
        owner.activity.pager.setCurrentItem(position - 1);
    }
}
