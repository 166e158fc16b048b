/*
 * Tests push messages from arrival to the screen they open: registering the device and sending its
 * id to the test server, handing a push broadcast to GcmIntentService, the notification the
 * service posts, how the "URL" extra becomes a deep link, and the splash screen reporting an
 * opened push to the server. runService is shared by three tests: it runs the service on one
 * intent, waits for exactly one notification and returns the intent that the notification's
 * PendingIntent would launch. setUp keeps the application and its notification manager in fields
 * for the tests and the helper.
 */
package com.jalsafen.screen;

import static com.jalsafen.screen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.jalsafen.screen.service.GcmIntentService;
import com.jalsafen.screen.utils.Utils;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages: registration, the receiver and the notification that opens the app. */
@RunWith(ServerTestRunner.class)
public class PushTest {

	private Application app;
	private NotificationManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric's notification manager records each posted notification, which is what the
		// tests read back.
		manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firstStartRegistersAndSendsIdToServer() throws Exception {
		// a device has an ANDROID_ID (Robolectric's is unset): give one and let the app read it again
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "push-device-1");
		Utils.setContext(app);
		TestSupport.logIn("demo@example.com", "demo123");
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Registration data is kept in the "MainActivity" preferences file, separate from
		// Utils.sharedPreferences.
		final SharedPreferences prefs = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		// The stored registration id must be non-empty and equal to the id the server holds for
		// this device, which shows it was sent.
		waitFor(() -> prefs.getString("registration_id", "").length() > 0
				&& prefs.getString("registration_id", "").equals(ServerTestRunner.server.pushIdFor(Utils.deviceId)));
		// The stored appVersion is the package's versionCode.
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
				prefs.getInt("appVersion", -1));
		// One week is 604,800,000 ms. The expiry must fall a week after a moment between the start
		// of this test and now, which allows for the time registration took.
		long week = 7L * 24 * 3600 * 1000, expiry = prefs.getLong("onServerExpirationTimeMs", -1);
		assertTrue(expiry >= before + week && expiry <= System.currentTimeMillis() + week);
	}

	@Test
	public void pushBroadcastBecomesNotificationOpeningSplash() throws Exception {
		// The push-receive action with the app's package as category reaches the app's receiver.
		// "3:105" should become the rewards page with id 105.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("URL", "3:105").putExtra("alert", "Your reward is ready")
				.putExtra("contentTitle", "Lock Screen Rewards").putExtra("tickerText", "New reward")
				.putExtra("notification_id", "n-77").putExtra("device_id", "dev-9");
		app.sendBroadcast(push);
		TestSupport.settle();
		// The receiver passes the push on by starting GcmIntentService, and the service is then
		// run on that same intent.
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
		Intent opened = runService(handed);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Lock Screen Rewards", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New reward", n.tickerText.toString());
		assertEquals("Your reward is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("perkscreen://page:rewards:105", opened.getDataString());
		assertEquals("n-77", opened.getStringExtra("notification_id"));
		assertEquals("dev-9", opened.getStringExtra("device_id"));
		// a second push with the same link opens with its own id
		assertEquals("n-78", runService(new Intent(handed).putExtra("notification_id", "n-78")).getStringExtra("notification_id"));
	}

	@Test
	public void splashRoutesLinkAndReportsPush() throws Exception {
		TestSupport.logIn("demo@example.com", "demo123");
		final String uid = Utils.sharedPreferences.getString("prefUserId", "");
		Intent link = new Intent(app, SplashActivity.class).setData(android.net.Uri.parse("perkscreen://page:rewards:105"))
				.putExtra("notification_id", "n-splash-1").putExtra("device_id", "dev-s");
		// The splash screen reads the link together with the push's ids.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
		Intent main = shadowOf(splash).getNextStartedActivity();
		// A rewards page link reaches the main screen as a "rewards" extra plus the "rewardid"
		// extra "105".
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.hasExtra("rewards"));
		assertEquals("105", main.getStringExtra("rewardid"));
		// Polls the server's record of opened pushes until the entry for this notification
		// arrives. It must carry the logged-in user's id and the device id from the intent.
		waitFor(() -> {
			for (Map<String, String> p : ServerTestRunner.server.openedPushes())
				if ("n-splash-1".equals(p.get("notification_id")))
					return uid.equals(p.get("uid")) && "dev-s".equals(p.get("device_id"));
			return false;
		});
	}

	@Test
	public void urlBecomesLink() throws Exception {
		// Each pair maps a "URL" extra to the expected link. The part before the colon picks the
		// page or the url kind, a number after it becomes the page id, and nothing after it gives
		// a link with no id.
		String[][] cases = { { "2:", "perkscreen://page:giftcards" }, { "2:12", "perkscreen://page:giftcards:12" },
				{ "4:", "perkscreen://page:earn_more" }, { "5:http://example.com/a", "perkscreen://url:http://example.com/a" },
				{ "6:", "perkscreen://page:sweepstakes" }, { "6:3", "perkscreen://page:sweepstakes:3" },
				{ "7:", "perkscreen://page:nativex" } };
		for (String[] c : cases) {
			Intent push = new Intent().putExtra("URL", c[0]).putExtra("alert", "a").putExtra("notification_id", "1");
			// The input is the assertion message, so a failure shows which case broke.
			assertEquals(c[0], c[1], runService(push).getDataString());
		}
	}

	/** Runs GcmIntentService on the intent and returns the intent its notification opens. */
	private Intent runService(Intent intent) throws Exception {
		// Clears earlier notifications so that a count of one below can only be this run's
		// notification.
		manager.cancelAll();
		// Creates the service and delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Robolectric keeps the intent a PendingIntent was built from, so the test can read the
		// link and extras the notification would open.
		return shadowOf(all.get(0).contentIntent).getSavedIntent();
	}
}
