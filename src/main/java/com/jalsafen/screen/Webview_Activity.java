/*
 * Opens a WebView with JavaScript on and the home arrow as a way back. The "title" and "url"
 * extras are both optional. Without a title the default title stays, and the home arrow closes the
 * screen with a fade.
 */
package com.jalsafen.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given by the "url" extra, titled with the "title" extra.
 */
public class Webview_Activity extends Activity {

	WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);

		webview = (WebView) findViewById(R.id.webview_activity_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen
		webview.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("url");
		// Without a url nothing is loaded and the screen stays blank.
		if (url != null)
			webview.loadUrl(url);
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
