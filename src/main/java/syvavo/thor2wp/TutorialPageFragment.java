/*
 * One tutorial page: inflates tutorial_page, attaches a GotItClickListener to the got-it image and
 * shows the picture chosen by pageType. pageType comes from the arguments Bundle under
 * tutorialfragment_pagetype, which TutorialPagerAdapter sets before the view is created.
 */
package syvavo.thor2wp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialPageFragment
extends Fragment
{
	protected int pageType = 0;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.tutorial_page, container, false);
		ImageView tutorialImage = (ImageView)layout.findViewById(R.id.tutorial_image);
		
		ImageView gotItButton = (ImageView)layout.findViewById(R.id.tut_gotit);
		
		gotItButton.setOnClickListener(gotItListener);
		
		switch (pageType)
		{
			case 0:
				tutorialImage.setImageResource(R.drawable.tut_01_hammer);
			break;
			case 1:
				tutorialImage.setImageResource(R.drawable.tut_02_unleash);
			break;
			case 2:
				tutorialImage.setImageResource(R.drawable.tut_03_tap);
			break;
			case 3:
			// Any pageType other than 0, 1 or 2 shows the clock image.
			default:
				tutorialImage.setImageResource(R.drawable.tut_04_clock);
			break;			
		}
		
		return layout;
	}
	
	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		
		if (args != null)
		{
			// A missing key leaves pageType 0, the hammer image.
			pageType = args.getInt("tutorialfragment_pagetype", 0);
		}
	}
	
	private View.OnClickListener gotItListener = new GotItClickListener(this);
}
