/*
 * Welcome page two, a support-library Fragment whose only code inflates welcome_screen_fragment2.
 */
package com.jalsafen.screen.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsafen.screen.R;

/**
 * Welcome page 2: one line about the app.
 */
public class WelcomeScreenFragment2 extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.welcome_screen_fragment2, container, false);
	}
}
