/*
 * Feeds a pager eleven tutorial pages. Each position from 0 to 10 gets a new TutorialFragment
 * built with that index.
 */
package com.jalsafen.screen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsafen.screen.fragments.TutorialFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter {
	public TutorialPagerAdapter(FragmentManager fm) {
		super(fm);
		 
		 
	}
	 
	@Override
	public Fragment getItem(int position) {
		return new TutorialFragment(position);
	}
	 
	@Override
	public int getCount() {
		 
		return 11;
	}
}
