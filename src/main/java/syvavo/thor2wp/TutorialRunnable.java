/*
 * Runnable bound to a TutorialActivity, queued on the UI thread by refreshPage.
 */
package syvavo.thor2wp;

class TutorialRunnable
implements Runnable
{
	TutorialRunnable(TutorialActivity tutorialActivity)
	{
		activity = tutorialActivity;
	}
	
	final TutorialActivity activity;
	
	@Override
	public void run()
	{
	}
}
