/*
 * Opens the redeem page for one reward in a WebView. The reward extras and the stored user id and
 * access token are sent as URL-encoded query parameters. The screen closes on the home arrow or
 * when a "PERKSCREEN.ACTION_FINISH" broadcast arrives. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.jalsafen.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import java.net.URLEncoder;

/**
 * The server's redeem page for one reward ("redeemID" and "redeemType" extras) and the logged-in
 * user.
 */
public class RedeemWebview extends Activity {

	WebView webview;
	private FinishReceiver finishReceiver;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_webview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setTitle("Redeem");

		finishReceiver = new FinishReceiver();
		// Any screen can close this one by broadcasting this action; onDestroy removes the
		// registration.
		registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));

		webview = (WebView) findViewById(R.id.redeem_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links stay inside this screen
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView that this code has handled the load.
				return true;
			}
		});

		// Made anew (a configuration change): keep the page it had, since loading it redeems again
		if (savedInstanceState != null) {
			webview.restoreState(savedInstanceState);
			return;
		}
		Intent intent = getIntent();
		// Example: a redeemType of "gift&card" is sent as "gift%26card", so it cannot split into
		// an extra parameter; a space becomes "+".
		String url = AppConstants.REDEEM_PAGE_URL
				+ "?id=" + encode(intent.getStringExtra("redeemID"))
				+ "&type=" + encode(intent.getStringExtra("redeemType"))
				+ "&uid=" + encode(Utils.sharedPreferences.getString("prefUserId", ""))
				+ "&token=" + encode(Utils.sharedPreferences.getString("prefAccess_token", ""));
		webview.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the page and its history in the Bundle that the restore in onCreate reads back,
		// so re-creation does not send a new redeem request.
		webview.saveState(outState);
	}

	private String encode(String value) {
		// URLEncoder throws on null, so a missing extra becomes an empty value instead.
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch keeps onDestroy from failing.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is in the filter; the check ignores any other intent.
			if (intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				finish();
			}
		}
	}
}
