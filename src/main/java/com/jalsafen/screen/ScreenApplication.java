package com.jalsafen.screen;

import android.app.Application;

import com.jalsafen.screen.location.GPSTracker;
import com.jalsafen.screen.utils.Utils;

/**
 * Readies Utils, the event tracking and the location lookup before any activity, service or
 * receiver of the app runs.
 */
public class ScreenApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first, so the calls below and every component find Utils ready.
		Utils.setContext(this);
		Utils.initializationTracking(this);
		GPSTracker.doLocationUpdates(this);
	}
}
