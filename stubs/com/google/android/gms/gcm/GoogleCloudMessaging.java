// Stand-in for Google Play services' Cloud Messaging (push service): a plain replacement so the app's code runs; no Google service is contacted.
package com.google.android.gms.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The registration id is made on the first register() and kept in its own preferences file, so it
 * stays the same until the app's data is cleared.
 */
public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static final String PREFS_NAME = "gcm_stand_in";
	private static final String PREF_REG_ID = "registration_id";

	private Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * Ignores senderIds and never throws, unlike the real call, which throws IOException on
	 * failure.
	 */
	public String register(String... senderIds) {
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String regId = prefs.getString(PREF_REG_ID, null);
			if (regId == null) {
				regId = "gcm-" + UUID.randomUUID().toString();
				prefs.edit().putString(PREF_REG_ID, regId).commit();
			}
			return regId;
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
