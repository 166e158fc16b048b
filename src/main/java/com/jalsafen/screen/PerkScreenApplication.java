package com.jalsafen.screen;

import android.app.Application;

import com.jalsafen.screen.utils.Utils;

/**
 * Readies Utils and the event tracking before any activity, service or receiver of the app runs.
 */
public class PerkScreenApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.setContext(this);
		Utils.initializationTracking(this);
	}
}
