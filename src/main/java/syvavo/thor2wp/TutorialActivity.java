/*
 * Hosts a four-page tutorial pager and publishes itself in the static instance field so
 * GotItClickListener can close it. onCreate sets AppContext, drops the title bar, locks sensor
 * portrait where the API allows, hands mTracker to FirstRunTracker, then adds page types 0 to 3 in
 * order.
 */
package syvavo.thor2wp;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import valrarix._engine30.AppContext;

public class TutorialActivity
extends FragmentActivity
{
	protected ViewPager pager;
	protected TutorialPagerAdapter pagerAdapter;
	/**
	 * Updated by TutorialPageChangeListener, which clears suppressPageChange and stores the
	 * selected position in lastPage.
	 */
	protected boolean suppressPageChange = false;
	protected int lastPage = 0;
	
	protected static TutorialActivity instance = null;

	protected void refreshPage()
	{
		runOnUiThread(new TutorialRunnable(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppContext.set(this);
		
		// Must precede setContentView; window features can't be requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		
		mTracker = al.a(getApplicationContext()).a("UA-00000000-0");
		
		instance = this;
		
		FirstRunTracker.trackFirstRun(AppContext.get(), mTracker);
		
		setContentView(R.layout.tutorial_pager_layout);
		
		pager = (ViewPager)findViewById(R.id.tutorial_pager);
		
		pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());		
		pagerAdapter.addPageType(0);
		pagerAdapter.addPageType(1);
		pagerAdapter.addPageType(2);
		pagerAdapter.addPageType(3);
		pager.setAdapter(pagerAdapter);
		
		pager.setOnPageChangeListener(new TutorialPageChangeListener(this));
		
		refreshPage();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared only if no newer instance has replaced it.
		if (instance == this)
			instance = null;
	}
	
	private bh mTracker = null;
};
