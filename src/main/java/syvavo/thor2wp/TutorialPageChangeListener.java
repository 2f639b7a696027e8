/*
 * On each page selection, queues TutorialActivity.refreshPage, then clears the activity's
 * suppressPageChange flag and records the position as lastPage; scroll callbacks are ignored.
 */
package syvavo.thor2wp;

import android.support.v4.view.ViewPager;

class TutorialPageChangeListener
implements ViewPager.OnPageChangeListener
{
	TutorialPageChangeListener(TutorialActivity tutorial)
	{
		activity = tutorial;
	}
	
	final TutorialActivity activity;

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position)
	{		
		activity.refreshPage();
		
		if (activity.suppressPageChange == false)
		{
			if (position >= activity.lastPage)
			{
			}
		}
		
		// Cleared after every selection, so a suppression covers one page change only.
		activity.suppressPageChange = false;
		activity.lastPage = position;
	}
}
