/*
 * Puts the tutorial pages in a ViewPager and publishes it through the static mViewPager. The field
 * holds the pager of the most recently created screen and is still set after that screen closes.
 */
package com.jalsafen.screen;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.jalsafen.screen.adapter.TutorialPagerAdapter;

/**
 * The tutorial pages. TutorialFragment moves the pager through mViewPager.
 */
public class TutorialActivity extends FragmentActivity {

	public static ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);

		mViewPager = (ViewPager) findViewById(R.id.tutorial_viewpager);
		mViewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
	}
}
