package com.jalsafen.screen.service;

import java.util.Set;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalsafen.screen.R;
import com.jalsafen.screen.SplashActivity;
import com.jalsafen.screen.receiver.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

	/**
	 * Fetched again on every sendNotification call, so it holds no state between messages.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public static final String TAG = "GCM Perk-Screen";
	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		// IntentService uses this name for its worker thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip all handling and go straight to releasing the wake lock.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; any other message types
			 * are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Ticker, title, URL field and ids are all empty here, so only the text is shown
				// and no URL prefix can match.
				sendNotification("", "", "Send error: "
						+ extras.toString(), "", "", "");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

				sendNotification("", "", "Deleted messages on server: "
						+ extras.toString(), "", "", "");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				parseNotification(extras);

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void parseNotification(Bundle extras) {
		try {
			String notificationType = "";
			String notificationID = "";
			String deviceID = "";
			String notificationText = "";
			String notificationTitle = "";
			String notificationTicker = "";

			Set<String> keys = extras.keySet();
			// Keys match ignoring case, so "ALERT" fills the text just as "alert" does. Absent
			// keys leave their field empty. If two keys map to the same field, the later one in
			// iteration order wins.
			for (String key : keys) {
				if (key.equalsIgnoreCase("notification_id"))
					notificationID = extras.get(key).toString();
				else if (key.equalsIgnoreCase("URL"))
					notificationType = extras.get(key).toString();
				else if (key.equalsIgnoreCase("device_id"))
					deviceID = extras.get(key).toString();
				else if (key.equalsIgnoreCase("alert"))
					notificationText = extras.get(key).toString();
				else if (key.equalsIgnoreCase("contentTitle"))
					notificationTitle = extras.get(key).toString();
				else if (key.equalsIgnoreCase("tickerText"))
					notificationTicker = extras.get(key).toString();
			}
			// Any exception while reading values, such as a null value's toString, is swallowed
			// and nothing is posted.
			sendNotification(notificationTicker, notificationTitle,
					notificationText, notificationType, deviceID,
					notificationID);
		} catch (Exception e) {
		}
	}

	private void sendNotification(String Ticker, String Title, String Text,
			String Msg, String DeviceId, String NotificationId) {
		try {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notificationIntent = new Intent(this, SplashActivity.class);
			notificationIntent.putExtra("notification", Msg);

			String defaultURL = "";

			if (Msg.contains("5:")) { // direct url
				defaultURL = Msg.replaceAll("5:", "perkscreen://url:");
			} else if (Msg.contains("4:")) { // earn more
				defaultURL = "perkscreen://page:earn_more";
			} else if (Msg.contains("3:")) { // rewards
				defaultURL = Msg.replaceAll("3:", "").trim();
				if (defaultURL.length() > 0)
					defaultURL = "perkscreen://page:rewards:" + defaultURL;
				else
					defaultURL = "perkscreen://page:rewards";
			} else if (Msg.contains("6:")) { // sweepstakes
				defaultURL = Msg.replaceAll("6:", "").trim();
				if (defaultURL.length() > 0)
					defaultURL = "perkscreen://page:sweepstakes:" + defaultURL;
				else
					defaultURL = "perkscreen://page:sweepstakes";
			} else if (Msg.contains("7:")) { // nativex
				defaultURL = "perkscreen://page:nativex";
			} else if (Msg.contains("2:")) { // gift cards
				defaultURL = Msg.replaceAll("2:", "").trim();
				if (defaultURL.length() > 0)
					defaultURL = "perkscreen://page:giftcards:" + defaultURL;
				else
					defaultURL = "perkscreen://page:giftcards";
			}

			notificationIntent.setData(Uri.parse(defaultURL));
			notificationIntent.putExtra("notification_id", NotificationId);
			notificationIntent.putExtra("device_id", DeviceId);
			// NEW_TASK is needed to start an activity from a service. CLEAR_TOP with SINGLE_TOP
			// reuses a SplashActivity already on top instead of stacking a new one.
			notificationIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent, whose extras and data are overwritten by the newest message.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(Title)
					.setTicker(Ticker)
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(
							Text)).setContentText(Text);

			mBuilder.setContentIntent(contentIntent);
			// The fixed id 0 makes each new notification replace the one already shown.
			mNotificationManager.notify(0, mBuilder.build());
		} catch (Exception e) {

		}
	}
}
