/*
 * Loads the Facebook page in a WebView with JavaScript on. On opening it stores the
 * "FBProfileLike" flag and hides the home screen's like bar if that bar exists. checkForFBLike
 * reads the same flag and stops showing the like overlay once it is set.
 */
package com.jalsafen.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.fragments.TrialPayFragment;
import com.jalsafen.screen.utils.Utils;

/**
 * Opens the app's Facebook page. Once the user has been here, the like bar on the home screen is
 * hidden.
 */
public class FBLikeActivity extends Activity {

	WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fblike_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setTitle("Like Us");

		// Set on opening, before the page loads, so just visiting this screen counts as a like.
		Utils.editor.putBoolean("FBProfileLike", true);
		Utils.editor.commit();
		// topbar_fblike is read through the class, so it is static; it is null when that
		// fragment's view has not been built.
		if (TrialPayFragment.topbar_fblike != null)
			TrialPayFragment.topbar_fblike.setVisibility(View.GONE);

		webview = (WebView) findViewById(R.id.fblike_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps in this WebView instead of passing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(AppConstants.FB_PAGE_URL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
