package com.jalsafen.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsafen.screen.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: plays the host's part for a fresh install. Launches the manifest's launcher activity
 * as Android would, follows the activities each screen starts, and prints every screen reached.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(ServerTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in API server: " + ServerTestRunner.server.baseUrl());
		// A device has an ANDROID_ID; Robolectric's has none until one is set.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
		// Runs after ANDROID_ID is set, so deviceId picks up "start-device".
		Utils.setContext(RuntimeEnvironment.getApplication());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolves the launcher activity from the manifest and uses the first match.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		Intent next = launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		// Stops when a screen starts nothing. The cap of 10 ends a loop of screens that keep
		// starting one another.
		for (int screens = 0; next != null && screens < 10; screens++) {
			// asSubclass throws ClassCastException if the started component is not an Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
			System.out.println("== " + type.getName());
			printTexts(activity.getWindow().getDecorView());
			// Only the earliest activity the screen started is followed.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void settle() throws InterruptedException {
		// 25 rounds of 20 ms (about 0.5 s) let background work post its results to the main
		// looper.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
