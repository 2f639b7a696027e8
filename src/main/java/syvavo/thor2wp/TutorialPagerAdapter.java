/*
 * Supplies tutorial pages to the ViewPager: page types are appended with addPageType, getCount is
 * their number, and getItem builds a fresh TutorialPageFragment carrying the type at that
 * position.
 */
package syvavo.thor2wp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TutorialPagerAdapter
extends FragmentPagerAdapter
{
	protected final ArrayList<Integer> pageTypes = new ArrayList<Integer>();
	final TutorialActivity activity;
	
	public TutorialPagerAdapter(TutorialActivity tutorialActivity, FragmentManager fm)
	{
		super(fm);
		
		activity = tutorialActivity;
	}

	@Override
	public Fragment getItem(int position)
	{
		TutorialPageFragment fragment = new TutorialPageFragment();
		
		Bundle bundle = new Bundle();
		// The key must match the one TutorialPageFragment.setArguments reads.
		bundle.putInt("tutorialfragment_pagetype", pageTypes.get(position));
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public int getCount()
	{
		return pageTypes.size();
	}
	
	public void addPageType(int type)
	{
		pageTypes.add(type);
	}
}
