/*
 * Handles screen-off, screen-on, boot-completed and package-replaced broadcasts by deciding
 * whether to open LockActivity. It first looks at the top running task and does nothing more when
 * that task's class name contains perkwizard, WifiSetup or UsbDebugging. Otherwise it starts
 * PerkLockService and reloads the lock setting and call state from shared preferences. For screen
 * events it also posts an event report in the background. The static fields keep the last values
 * read and are visible to other classes.
 */
package com.jalsafen.screen.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.LockActivity;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.location.GPSTracker;
import com.jalsafen.screen.service.PerkLockService;
import com.jalsafen.screen.utils.Utils;

import java.util.List;

/**
 * Receiver to detect whether screen of the device going to idle state or
 * started new, accordingly perk locker can be launched, if user opt-on perk
 * locker
 */
public final class PerkLockReceiver extends BroadcastReceiver {

	/**
	 * Holds the last screen event name and is overwritten on every screen-off or screen-on
	 * broadcast.
	 */
	public static String events = "";
	/**
	 * A null, empty or "on" value all count as enabled, so a device with no stored setting still
	 * gets the lock screen.
	 */
	public static String lockSettingCheck="on";
	/**
	 * Nonzero means a call is ringing or in progress, as stored under the key callstate by
	 * PerkPhoneReceiver.
	 */
	public static int callstate=0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Activity Manager class to get currently running activities
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the topmost task is requested and examined.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

		Log.d("rowan",
				"rowan CURRENT Activity ::"
						+ list.get(0).topActivity.getClassName());

		Log.d("rowan", "rowan CURRENT Intent ::" + intent.getAction());

		ComponentName componentInfo = list.get(0).topActivity;

		String packageName = componentInfo.getPackageName();

		// Uses a substring match on the full class name, so any class whose name contains one of
		// these words is skipped.
		if (!(((componentInfo.getClassName().contains("perkwizard"))
				|| (componentInfo.getClassName().contains("WifiSetup")) || (componentInfo
				.getClassName().contains("UsbDebugging"))))) {
			try {

				Log.w("Quill", "1");

				// Errors in the Utils setup or the service start are swallowed here, so processing
				// continues with the preference reads.
				try {
					Utils.setContext(context);
					Utils.initializationTracking(context);

					Intent service = new Intent(context, PerkLockService.class);
					context.startService(service);
				} catch (Exception e) {
				}

				Log.w("Quill", "2");

				// These values are re-read on every broadcast, so a call-state change saved by
				// PerkPhoneReceiver applies from the next screen event.
				lockSettingCheck = Utils.sharedPreferences.getString(
						"lockSettingCheck", "");
				callstate = Utils.sharedPreferences.getInt("callstate", 0);

				Log.w("Quill", "3");

				if (lockSettingCheck == null || lockSettingCheck.isEmpty()
						|| lockSettingCheck.equals("on")) {
					Log.w("Quill", "5");
					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						Log.w("Quill", "6");
						// Whenever screen goes to idle state
						events = "screen_sleep";
						// user events tracking(screen_sleep)
						new userEventsTrack().execute(events);

						Utils.trackEvent("screen_sleep");

						// While a call is active, screen-off only logs and no lock screen is
						// launched.
						if (callstate != 0) {
							Log.w("Quill", "7");
						} else {
							Log.w("Quill", "8");
							LockActivity.checkRunningActivity();
							// Lauching PerkLocker
							Intent i = new Intent(context, LockActivity.class);
							// NEW_TASK is needed because a receiver's Context is not an Activity
							// and cannot start one into an existing task.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}

					} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						// If screen started by user
						Log.w("Quill", "9");
						events = "screen_wake";

						// user events tracking(screen_wake)
						new userEventsTrack().execute(events);

						Utils.trackEvent("screen_wake");

						Log.w("Quill", "10");
						// Unlike the screen-off path, screen-on also checks
						// m_bIsLockActivityRunning, so no second LockActivity is started if one is
						// already up.
						if (callstate == 0) {
							Log.w("Quill", "11");
							if (!LockActivity.m_bIsLockActivityRunning) {
								Log.w("Quill", "12");
								LockActivity.checkRunningActivity();

								// Lauching PerkLocker
								Intent i = new Intent(context,
										LockActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						}
						Log.w("Quill", "13");
					} else if (intent.getAction().equals(
							Intent.ACTION_BOOT_COMPLETED)) {
						// Lauching PerkLocker on device boot up

						Log.w("Quill", "14");
						// The boot and package-replaced paths ignore callstate and launch only
						// when LockActivity is not marked as running.
						if (!LockActivity.m_bIsLockActivityRunning) {
							Log.w("Quill", "15");
							LockActivity.checkRunningActivity();

							Intent i = new Intent(context, LockActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					} else if (intent.getAction().equals(
							Intent.ACTION_PACKAGE_REPLACED)) {
						// open lockscreen after replacing apk
						Log.w("Quill", "155");
						if (!LockActivity.m_bIsLockActivityRunning) {
							Log.w("Quill", "1555");
							LockActivity.checkRunningActivity();

							Intent i = new Intent(context, LockActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					}
				} else {
					// disable lock screen functionality
					Log.w("Quill", "4");
					// When the lock is disabled, only this event is tracked, whichever action
					// arrived.
					Utils.trackEvent("ScreenWake_DisabledLockScreen");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.v("rowan",
					"rowan1122 CURRENT Activity ::"
							+ list.get(0).topActivity.getClassName());
		}
	}

	/*
	 * user events tracking AsyncTask
	 */
	private class userEventsTrack extends
			AsyncTask<String, Void, WebServiceResponse> {

		/**
		 * Stays null when the request throws, and that null is what doInBackground returns.
		 */
		WebServiceResponse webServiceResponse = null;

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			try {

				StringBuffer param = new StringBuffer();
				// Builds a form body such as
				// event_name=screen_sleep&lat=..&lon=..&device_type=perk_aphone_locker&device_id=..&access_token=..
				// with values appended unencoded. Without a fix, lat and lon come from
				// GPSTracker's fixed fallback, and a missing token gives an empty access_token.
				param.append("event_name=").append(params[0]).append("&")
						.append("lat=").append(GPSTracker.getLatitude())
						.append("&").append("lon=")
						.append(GPSTracker.getLongitude()).append("&")
						.append("device_type=")
						.append("perk_aphone_locker").append("&")
						.append("device_id=").append(Utils.deviceId)
						.append("&").append("access_token=")
						.append(Utils.sharedPreferences.getString(
								"prefAccess_token", ""));
				webServiceResponse = WebService.postAPIResponse(
						AppConstants.PERK_EVENTS_TRACK, param.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return webServiceResponse;
		}

		/**
		 * The response is not used after the request.
		 */
		@Override
		protected void onPostExecute(WebServiceResponse result) {

		}
	}
}
