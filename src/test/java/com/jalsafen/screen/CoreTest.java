/*
 * Robolectric tests that drive real screens and then check what reached the test server, the
 * MINERIX_STORE queue, Functions.allAds and the latest toast or dialog. TestSupport.waitFor is
 * used wherever a result arrives from a background web call. restartApp reruns the Application's
 * onCreate, so persisted state is checked across a simulated restart.
 */
package com.jalsafen.screen;

import static com.jalsafen.screen.ServerTestRunner.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;

import com.custom.Functions;
import com.jalsafen.screen.model.AllAdsModel;
import com.jalsafen.screen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Utils, WebService, Functions, the Application class and com.minerix, through the screens that use them. */
@RunWith(ServerTestRunner.class)
public class CoreTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private int queued() throws Exception {
		// Reads MinerixStore's array straight from its preferences file; mode 0 is MODE_PRIVATE.
		return new JSONArray(app.getSharedPreferences("MINERIX_STORE", 0).getString("EVENTS", "[]")).length();
	}

	/** Starts the app again (its Application's onCreate) with the given device id. */
	private void restartApp(String androidId) {
		// The id is set before onCreate so that the Utils.setContext it runs reads this id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		((ScreenApplication) app).onCreate();
	}

	@Test
	public void trackedEventsQueueAcrossARestartAndReachTheServerInABatchOfTen() throws Exception {
		// The server keeps events from earlier tests, so only the ones after this count are
		// examined.
		int before = server.analyticsEvents().size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View[] tabs = { login.findViewById(R.id.btn_login_screen_login), login.findViewById(R.id.btn_login_screen_signup) };
		String[] names = { "Welcome Screen Log In Tab Tap", "Welcome Screen Sign Up Tab Tap" };
		final List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// Four taps are queued by this point; the restart rebuilds the app's state with the
			// same id, and taps five to nine add to the same stored queue, giving nine at i == 9.
			// The tenth tap reaches the threshold of 10 and empties the queue.
			if (i == 4) {
				assertEquals(4, queued());
				restartApp(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
			}
			if (i == 9)
				assertEquals(9, queued());
			// i % 2 alternates the two tabs, so the expected list reads log in, sign up, log in
			// and so on.
			tabs[i % 2].performClick();
			expected.add(names[i % 2]);
		}
		assertEquals(0, queued());
		final int from = before;
		TestSupport.waitFor(() -> {
			List<String> keys = new ArrayList<String>();
			List<?> events = server.analyticsEvents();
			for (Object e : events.subList(from, events.size()))
				keys.add(new JSONObject(e.toString()).getString("key"));
			// indexOfSubList needs all ten keys next to each other and in recording order, which
			// is what one batch sent in order gives.
			return Collections.indexOfSubList(keys, expected) >= 0;
		});
	}

	@Test
	public void splashLoadsTheAdsAndReportsOnlyTheFirstLaunchOfTheInstall() throws Exception {
		// The list is cleared so that the size check below counts only ads this launch loads.
		Functions.allAds = new ArrayList<AllAdsModel>();
		// A fresh random id makes this a first launch that the server has not seen.
		final String first = UUID.randomUUID().toString();
		restartApp(first);
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.waitFor(() -> server.referralInstalls().contains(first) && Functions.allAds.size() == 3);
		AllAdsModel ad = Functions.allAds.get(0);
		assertEquals("301 Fresh Groceries 401 Groceries Coupon https://www.example.com/groceries/coupon",
				ad.id + " " + ad.ad_name + " " + ad.companion_ad.id + " " + ad.companion_ad.ad_name + " " + ad.companion_ad.ad_click_url);
		assertEquals(server.baseUrl() + "images/ad_groceries.png", ad.ad_image_url);

		// a second launch of the same install does not report; a new device id makes a report visible
		String second = UUID.randomUUID().toString();
		restartApp(second);
		Robolectric.buildActivity(SplashActivity.class).setup();
		final CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after the
		// launch's queued calls; without it the assertFalse below could pass before any report was
		// sent.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // runs after the launch's calls
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertFalse(server.referralInstalls().contains(second));
	}

	@Test
	public void sweepstakeEntryWithABadTokenToastsTheServersErrorMessage() throws Exception {
		// A user id with a token the server rejects makes the app count as logged in, so the entry
		// reaches the server and gets its error back.
		Utils.editor.putString("prefUserId", "1001").putString("prefAccess_token", "not-a-token").commit();
		Intent intent = new Intent(app, SweepsContinueActivity.class).putExtra("title", "Win a Tablet")
				.putExtra("sweepstake_id", "201").putExtra("entries", "1").putExtra("sweepsPrice", "5");
		SweepsContinueActivity sweeps = Robolectric.buildActivity(SweepsContinueActivity.class, intent).setup().get();
		sweeps.findViewById(R.id.btn_sweeps_Continue).performClick();
		TestSupport.waitFor(() -> "The access token provided has expired.".equals(ShadowToast.getTextOfLatestToast()));
		// no result alert follows the progress dialog, and the screen stays
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sweeps.isFinishing());
	}
}
