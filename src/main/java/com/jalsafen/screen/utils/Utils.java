/*
 * Holds app-wide static state: the default SharedPreferences with one shared editor, the device id
 * and the package info. setContext fills all of these and must run before any member that reads
 * them. Around that state sit small helpers for Minerix analytics, connectivity and login checks,
 * e-mail lookup, alert and image-toast display, the notification sound, and the companion
 * launcher's install flag and balance broadcast.
 */
package com.jalsafen.screen.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.screen.constants.AppConstants;
import com.minerix.Minerix;

/**
 * Shared state and helpers of the app. setContext fills the static fields; the Application class
 * calls it before any screen, receiver or service runs.
 */
public class Utils {

	/**
	 * This is null until setContext runs, so isUserLoggedIn, setCurrencyPerkOS and every caller
	 * reading it throw NullPointerException if called first.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * One editor is shared by all callers, and each write in this class is followed by commit,
	 * which writes synchronously.
	 */
	public static SharedPreferences.Editor editor;
	public static String deviceId = "";
	public static PackageInfo pInfo;
	public static ProgressDialog pdia;

	private static Context mContext;

	public static void setContext(Context context) {
		// Keeping the application context stops this static field from holding on to an Activity;
		// the given context is used only when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = sharedPreferences.edit();

		String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The lookup returns null when no ANDROID_ID is set; deviceId then becomes "", so the
		// analytics body sends "device_id=" rather than "device_id=null".
		deviceId = androidId != null ? androidId : "";
		// The same id is read as Utils.deviceId, as pref "device_id" and as AppConstants.kDeviceID.
		AppConstants.kDeviceID = deviceId;
		editor.putString("device_id", deviceId);
		editor.commit();

		try {
			// On NameNotFoundException pInfo keeps its earlier value, which is null on the first
			// call.
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void initializationTracking(Context context) {
		// This reads deviceId as it is now, so it must run after setContext or the analytics id is
		// the initial "".
		Minerix.sharedInstance().init(context, AppConstants.ANALYTICS_URL, AppConstants.ANALYTICS_APP_KEY, deviceId);
	}

	public static void trackEvent(String eventName) {
		// Minerix drops the event when initializationTracking has not run yet.
		Minerix.sharedInstance().recordEvent(eventName);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// With no active network (for example, no connection at all) the result is false instead
		// of a NullPointerException.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isUserLoggedIn() {
		// Both the user id and the access token must be non-empty; a stored id with an empty token
		// counts as logged out.
		return sharedPreferences.getString("prefUserId", "").length() > 0
				&& sharedPreferences.getString("prefAccess_token", "").length() > 0;
	}

	public static boolean isEmailValid(String email) {
		// A null address counts as invalid instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The e-mail address of the first account on the device that has one, or "".
	 */
	public static String getDefaultEmail() {
		try {
			// Accounts are checked in AccountManager's order, and names that are not e-mail
			// addresses are skipped.
			for (Account account : AccountManager.get(mContext).getAccounts()) {
				if (isEmailValid(account.name)) {
					return account.name;
				}
			}
		} catch (SecurityException e) {
			// If getAccounts throws SecurityException, the loop ends and the method falls through
			// to "".
			e.printStackTrace();
		}
		return "";
	}

	public static void showAlert(Context context, String title, String message) {
		ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(cw);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// show builds and displays the dialog, so the context must be able to host a window, such
		// as an Activity.
		builder.show();
	}

	/**
	 * A toast with the given drawable beside its text.
	 */
	public static void makeImageToast(Context context, int drawable, String text, int duration) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xE0333333);
		// setPadding takes raw pixels, so these 16s are not scaled for screen density.
		layout.setPadding(16, 16, 16, 16);

		ImageView image = new ImageView(context);
		image.setImageResource(drawable);
		// The image is added first and the text second, so the text view is child 1 of the layout;
		// LockScreenTest reads the award text that way.
		layout.addView(image);

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(16, 0, 0, 0);
		layout.addView(textView);

		// A toast built with new and setView needs no text of its own; the duration should be
		// Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Plays the system's notification sound.
	 */
	public static void playPointSound() {
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null when no default notification sound resolves, and any
			// other failure is only logged.
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remembers whether the companion launcher app is installed.
	 */
	public static void checkforPerkOS() {
		boolean installed;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that is
			// the only path that sets installed to false.
			mContext.getPackageManager().getPackageInfo(AppConstants.LAUNCHER_PACKAGE, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		editor.putBoolean("companionInstalled", installed);
		editor.commit();
	}

	/**
	 * Sends the stored balances to the companion launcher app when it is installed.
	 */
	public static void setCurrencyPerkOS() {
		// This reads the flag that checkforPerkOS stored; if that never ran, the default false
		// means nothing is sent.
		if (sharedPreferences.getBoolean("companionInstalled", false)) {
			Intent intent = new Intent(AppConstants.LAUNCHER_CURRENCY_ACTION);
			// setPackage limits delivery to the launcher package alone.
			intent.setPackage(AppConstants.LAUNCHER_PACKAGE);
			// Values missing from the preferences are sent as "" rather than "0".
			intent.putExtra("perkAvailableCurrency", sharedPreferences.getString("perkAvailableCurrency", ""));
			intent.putExtra("perkPendingCurrency", sharedPreferences.getString("perkPendingCurrency", ""));
			intent.putExtra("perkTokens", sharedPreferences.getString("perkTokens", ""));
			intent.putExtra("notificationCount", sharedPreferences.getString("notificationCount", ""));
			mContext.sendBroadcast(intent);
		}
	}
}
