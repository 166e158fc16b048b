/*
 * Supplies four welcome pages to a pager, creating a new fragment for each requested position.
 * Position 0 is WelcomeScreenFragment2 and position 1 is WelcomeScreenFragment1, so page order
 * differs from the class numbering.
 */
package com.jalsafen.screen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsafen.screen.fragments.WelcomeScreenFragment1;
import com.jalsafen.screen.fragments.WelcomeScreenFragment2;
import com.jalsafen.screen.fragments.WelcomeScreenFragment3;
import com.jalsafen.screen.fragments.WelcomeScreenFragment4;

public class WelcomeScreenViewPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 4;
	 
	public WelcomeScreenViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	 
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		// Any position outside 0 to 3 leaves the fragment null. A PAGE_COUNT of 4 limits requests
		// to that range.
		switch(position)
		{
		case 0:
			fragment = new WelcomeScreenFragment2();
			break;
		case 1:
			fragment = new WelcomeScreenFragment1();
			break;
		case 2:
			fragment = new WelcomeScreenFragment3();
			break;
		case 3:
			fragment = new WelcomeScreenFragment4();
			break;
		}
		return fragment;
	}
	 
	@Override
	public int getCount() {
		 
		return PAGE_COUNT;
	}
	
	
	
}
