/*
 * Moves the pager one page forward from the captured index. PageIndicatorUpdater attaches this
 * listener only on a six-dot row when pageIndex is below 5. It logs the click and sets
 * pageChangeSuppressed first.
 */
package syvavo.thor2wp.market;

import android.view.View;

class RightArrowSixListener
implements View.OnClickListener
{
    private final int position;
    final PageIndicatorUpdater owner;
    RightArrowSixListener(PageIndicatorUpdater updater, int thisPagePosition) {
        owner = updater;
        position = thisPagePosition;
    }

    @Override
    public void onClick(View v) {
        owner.activity.trackInteraction("Click Right Arrow", "goto right item");
        owner.activity.pageChangeSuppressed = true;
        owner.activity.pager.setCurrentItem(position + 1);
    }
}
