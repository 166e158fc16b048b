// Stand-in for the NativeX ad network's offer wall: a plain replacement so the app's code runs; no ad service is contacted.
package com.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

public class NativeX {

	/** The offer wall never has offers, so it only says so. */
	public static void openNativeX(Activity activity) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setTitle("Install Apps");
		builder.setMessage("The offer wall has no offers right now. Please try again later.");
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
