// Stand-in for the Crashlytics crash-report service: a plain replacement so the app's code runs; no crash reports are sent.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.i("Crashlytics", "Crash reporting started (stand-in, nothing is sent)");
	}
}
