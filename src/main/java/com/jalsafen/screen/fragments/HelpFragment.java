/*
 * Shows AppConstants.HELP_URL in a WebView with JavaScript turned on, and offers a button that
 * opens TutorialActivity with a fade transition.
 */
package com.jalsafen.screen.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.jalsafen.screen.R;
import com.jalsafen.screen.TutorialActivity;
import com.jalsafen.screen.constants.AppConstants;

public class HelpFragment extends Fragment {

	WebView helpWebView;

	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.help_fragment, container, false);

		helpWebView = (WebView) rootView.findViewById(R.id.help_webview);
		// Pages that need scripts to render would show blank without this.
		helpWebView.getSettings().setJavaScriptEnabled(true);
		// Keep links inside the WebView
		helpWebView.setWebViewClient(new WebViewClient());
		// The client is set before loading, so the page's links load in this WebView instead of
		// leaving the app.
		helpWebView.loadUrl(AppConstants.HELP_URL);

		Button btn_tutorial = (Button) rootView.findViewById(R.id.help_btn_tutorial);
		btn_tutorial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TutorialActivity.class);
				startActivity(intent);
				// overridePendingTransition has to follow startActivity to apply to that launch;
				// called earlier, it would not change this transition.
				getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});

		return rootView;
	}
}
