/*
 * Click handler for the tutorial's got-it button, finishing the TutorialActivity held in
 * TutorialActivity.instance.
 */
package syvavo.thor2wp;

import android.view.View;

class GotItClickListener
implements View.OnClickListener
{
	GotItClickListener(TutorialPageFragment tutorialPageFragment)
	{
		fragment = tutorialPageFragment;
	}

	final TutorialPageFragment fragment;
	
	@Override
	public void onClick(View v)
	{
		TutorialActivity.instance.finish();
	}
};
