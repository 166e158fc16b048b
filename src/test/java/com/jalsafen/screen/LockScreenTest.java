/*
 * Robolectric tests of the lock-screen flow. They cover SplashActivity starting PerkLockService,
 * screen-off broadcasts launching LockActivity unless a call is ringing or the lock setting is
 * off, the screen_sleep event and its location, ad rotation and unlock on LockActivity, and
 * SearchActivity's suggestions and search award. Results are read from the server's records, the
 * preferences, the started activities and the toasts.
 */
package com.jalsafen.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.Switch;
import android.widget.TextView;

import com.custom.Functions;
import com.custom.WebService;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.fragments.LockFragment;
import com.jalsafen.screen.model.AllAdsModel;
import com.jalsafen.screen.service.PerkLockService;
import com.jalsafen.screen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Account;
import standin.ApiServer;

@RunWith(ServerTestRunner.class)
public class LockScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// These static fields outlive a test within one JVM, so each test starts with no
		// LockActivity recorded as running.
		LockActivity.m_bIsLockActivityRunning = false;
		LockActivity.m_objLockActivity = null;
		Functions.allAds = new ArrayList<AllAdsModel>();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The running-task list is set to one task topped by a launcher activity, so any
		// foreground check sees the home screen in front rather than this app.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	/** Opens the app as on a fresh start: SplashActivity starts PerkLockService and loads the ads. */
	private void startLockService() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The intent is the one SplashActivity started. Robolectric does not run services on its
		// own, so it is built and started by hand, and its onCreate registers the screen receiver.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PerkLockService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PerkLockService.class, service).create().startCommand(0, 1);
		// reset emptied Functions.allAds, so a non-empty list means this launch's ad load has
		// finished.
		TestSupport.waitFor(() -> !Functions.allAds.isEmpty());
		// Drains every activity started so far, so screenOff sees only the activity its own
		// broadcast starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	/** Turns the screen off; answers whether the lock screen was started. */
	private boolean screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper lets the registered receiver handle the broadcast before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		// No started activity, or any other activity, counts as no lock screen.
		return started != null && started.getComponent().getClassName().equals(LockActivity.class.getName());
	}

	private void phoneState(String state) {
		// The intent is shaped as the system sends it on a call-state change, and idling lets the
		// receiver store the state before the next step.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the screen off; answers the lat and lon of the event that it posts. */
	private String screenOffEventLocation() throws Exception {
		// A unique token per call tells this screen-off's event apart from the earlier ones the
		// server holds.
		final String token = "lock-" + System.nanoTime();
		Utils.editor.putString("prefAccess_token", token).commit();
		assertTrue(screenOff());
		final String[] at = new String[1];
		TestSupport.waitFor(() -> {
			// All events are scanned on each poll, and the last match wins.
			for (Map<String, String> e : ServerTestRunner.server.trackedEvents())
				if (token.equals(e.get("access_token")) && "screen_sleep".equals(e.get("event_name")))
					at[0] = e.get("lat") + " " + e.get("lon");
			return at[0] != null;
		});
		return at[0];
	}

	@Test
	public void screenOffLaunchesLockScreenAndPostsEventWithTheLocation() throws Exception {
		startLockService();
		assertEquals("30.267153 -97.74306079999997", screenOffEventLocation()); // none known: the default
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		// With a last known network location set, the next event carries it instead of the
		// default.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		assertEquals("51.5 -0.125", screenOffEventLocation());
	}

	@Test
	public void ringingCallKeepsLockScreenAwayUntilIdle() throws Exception {
		startLockService();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// While ringing, the state is stored as 1 under callstate, and screen-off does not start
		// LockActivity.
		assertEquals(1, Utils.sharedPreferences.getInt("callstate", 0));
		assertFalse(screenOff());
		// Going idle lifts the ringing state, so the next screen-off locks again.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(screenOff());
	}

	@Test
	public void lockSettingOffKeepsLockScreenAwayAndOnBringsItBack() throws Exception {
		startLockService();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity hosts LockFragment, and commitNow runs its onCreateView at once so the
		// switch can be found right away.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new LockFragment()).commitNow();
		Switch lockSwitch = (Switch) host.findViewById(R.id.lock_fragment_switch);
		// No lockSettingCheck is stored yet, and the empty default counts as on.
		assertTrue(lockSwitch.isChecked());
		// performClick toggles the switch and fires its listener, which commits the new value.
		lockSwitch.performClick();
		assertEquals("off", Utils.sharedPreferences.getString("lockSettingCheck", ""));
		assertFalse(screenOff());
		lockSwitch.performClick();
		assertEquals("on", Utils.sharedPreferences.getString("lockSettingCheck", ""));
		assertTrue(screenOff());
	}

	@Test
	public void lockScreenShowsServerAdsInTurnAndUnlocks() throws Exception {
		ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
		final TextView adText = (TextView) lock.get().findViewById(R.id.lock_ad_text);
		// The ad text is filled in asynchronously, hence the wait before comparing it.
		TestSupport.waitFor(() -> adText.getText().length() > 0);
		assertEquals("Groceries delivered to your door.", adText.getText().toString());
		assertTrue(LockActivity.m_bIsLockActivityRunning);
		// A pause and resume moves to the next ad, from the groceries text to the weekend trips
		// text.
		lock.pause().resume();
		assertEquals("Weekend trips at half price.", adText.getText().toString());

		lock.get().findViewById(R.id.lock_btn_search).performClick();
		// The search button starts SearchActivity, read here as the next started activity.
		assertEquals(SearchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		lock.get().findViewById(R.id.lock_btn_unlock).performClick();
		// Unlocking finishes the lock screen.
		assertTrue(lock.get().isFinishing());
	}

	@Test
	public void typingAsksTheSuggestionService() throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.search_textbox.setText("wea");
		// Typing triggers the suggestion lookup, and the results land in aAdapter later.
		TestSupport.waitFor(() -> search.aAdapter.getCount() > 0);
		assertEquals(2, search.aAdapter.getCount());
		assertEquals("weather", search.aAdapter.getItem(0));
		assertEquals("weather forecast", search.aAdapter.getItem(1));
	}

	/** Types the text and presses enter in a SearchActivity. */
	private SearchActivity searchFor(String text) throws Exception {
		String base = "https://search.example.com/search?p=";
		// SearchActivity builds the loaded URL as this base followed by the typed text, for
		// example base + "weather".
		Utils.editor.putString("searchBaseURL", base).commit();
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Blank text is not typed, so there are no suggestions to wait for.
		if (text.length() > 0) {
			search.search_textbox.setText(text);
			TestSupport.waitFor(() -> search.aAdapter.getCount() > 0);
		}
		// Enter submits the search the same way the keyboard would.
		search.search_textbox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		if (text.length() > 0)
			assertEquals(base + text, shadowOf(search.webview).getLastLoadedUrl());
		return search;
	}

	private static void pageHasAds(SearchActivity search) {
		// Feeds a "perk_ads" console message into SearchActivity's WebChromeClient, the signal
		// these tests use for a results page that has ads.
		shadowOf(search.webview).getWebChromeClient()
				.onConsoleMessage(new ConsoleMessage("perk_ads", "", 1, ConsoleMessage.MessageLevel.LOG));
	}

	@Test
	public void searchWithAdsAwardsPoints() throws Exception {
		String email = "lock" + System.nanoTime() + "@example.com";
		// A unique e-mail each run gives a new account whose point count the test can compare
		// before and after.
		WebService.postAPIResponse(AppConstants.REGISTER_URL, "type=email&email=" + email + "&password=pw1234", true);
		TestSupport.logIn(email, "pw1234");
		Account account = ServerTestRunner.server.accountByEmail(email);
		int before = account.availablePoints;

		pageHasAds(searchFor("weather"));
		// perkAvailableCurrency appears in the preferences only once the award response has stored
		// the new balance.
		TestSupport.waitFor(() -> Utils.sharedPreferences.contains("perkAvailableCurrency"));
		// The server balance rises by exactly ApiServer.SEARCH_AWARD, and the stored preference
		// mirrors it as a string.
		assertEquals(before + ApiServer.SEARCH_AWARD, account.availablePoints);
		assertEquals(String.valueOf(account.availablePoints), Utils.sharedPreferences.getString("perkAvailableCurrency", ""));
		// The award toast uses Utils.makeImageToast's layout, where child 0 is the image and child
		// 1 the text.
		TextView toastText = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("Congratulations! You earned 5 points for searching!", toastText.getText().toString());
	}

	@Test
	public void blankOrLoggedOutSearchEarnsNothing() throws Exception {
		searchFor("");
		// A blank search only shows this toast and loads nothing.
		assertEquals("Search text cannot be left blank.", ShadowToast.getTextOfLatestToast());
		pageHasAds(searchFor("news"));
		// With nobody logged in, ads on the page bring a log-in prompt instead of an award.
		assertEquals("Log in to earn points for searching", ShadowToast.getTextOfLatestToast());
		// Settling lets any pending call finish, so an absent balance means no award was made
		// rather than one still on its way.
		TestSupport.settle();
		assertFalse(Utils.sharedPreferences.contains("perkAvailableCurrency"));
	}
}
