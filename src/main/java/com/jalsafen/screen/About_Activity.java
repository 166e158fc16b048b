/*
 * Shows the app name from resources and the version name held in Utils.pInfo. The action bar's
 * home arrow closes the screen with a fade.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.jalsafen.screen.utils.Utils;

/**
 * Shows the app's name and version.
 */
public class About_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		setTitle("About");

		TextView tv_appname = (TextView) findViewById(R.id.tv_about_appname);
		TextView tv_version = (TextView) findViewById(R.id.tv_about_version);
		tv_appname.setText(getString(R.string.app_name));
		// Utils.pInfo must already be set when this screen opens, or this line throws a
		// NullPointerException.
		tv_version.setText("Version " + Utils.pInfo.versionName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Runs after finish so the fade replaces the default closing animation.
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
