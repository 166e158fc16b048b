/*
 * Shows the welcome pages in a ViewPager and opens LoginActivity from its button. The screen
 * closes in two ways: on a "PERKSCREEN.ACTION_FINISH" broadcast, or on any change to the shared
 * preferences once Utils.isUserLoggedIn is true. The receiver and the preference listener are both
 * registered in onCreate and removed in onDestroy, so a destroyed screen no longer reacts to
 * either.
 */
package com.jalsafen.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.jalsafen.screen.adapter.WelcomeScreenViewPagerAdapter;
import com.jalsafen.screen.utils.Utils;

/**
 * First screen of a logged-out user: the welcome pages and a button to log in or sign up.
 */
public class WelcomeScreenActivity extends FragmentActivity {

	private FinishReceiver finishReceiver;
	ViewPager mViewPager;

	// A sign-in stores the account while this screen waits under LoginActivity: it closes, so Back
	// from MainActivity leaves the app (a field, since the preferences hold listeners weakly)
	private final SharedPreferences.OnSharedPreferenceChangeListener signInListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Any key change calls this, so it checks whether a user is logged in rather than
			// which key changed; the first change after sign-in finishes the screen.
			if (Utils.isUserLoggedIn())
				finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen_activity);

		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));
		// Registered on the preferences object shared through Utils, so writes made by other
		// screens, LoginActivity included, reach this listener.
		Utils.sharedPreferences.registerOnSharedPreferenceChangeListener(signInListener);

		mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		mViewPager.setAdapter(new WelcomeScreenViewPagerAdapter(getSupportFragmentManager()));

		Button btn_login_signup = (Button) findViewById(R.id.btn_welcome_login_signup);
		btn_login_signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeScreenActivity.this, LoginActivity.class);
				startActivity(intent);
				// The welcome screen is not finished here, so it stays under LoginActivity until
				// one of the two close paths runs.
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered first, so a preference change during teardown cannot call finish on a
		// destroyed screen.
		Utils.sharedPreferences.unregisterOnSharedPreferenceChangeListener(signInListener);
		try {
			// unregisterReceiver throws for a receiver that is not registered; the catch keeps
			// onDestroy from failing.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				finish();
			}
		}
	}
}
