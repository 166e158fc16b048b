/*
 * Inflates the earn-more layout and shows AppConstants.EARN_MORE_URL in its WebView with
 * JavaScript turned on.
 */
package com.jalsafen.screen.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsafen.screen.R;
import com.jalsafen.screen.constants.AppConstants;

public class EarnMoreFragment extends Fragment {

	WebView earnMoreWebView;

	/**
	 * The annotation only silences lint's warning about enabling JavaScript; it changes nothing at
	 * run time.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.earn_more_fragment, container, false);

		earnMoreWebView = (WebView) rootView.findViewById(R.id.earn_more_webview);
		earnMoreWebView.getSettings().setJavaScriptEnabled(true);
		// Keep links inside the WebView
		earnMoreWebView.setWebViewClient(new WebViewClient());
		// The client is set before loading, so redirects and link taps from the first page load in
		// this WebView rather than in a browser.
		earnMoreWebView.loadUrl(AppConstants.EARN_MORE_URL);

		return rootView;
	}
}
