/*
 * Tests the main screen and the helpers around it: drawer navigation, the balance badge and
 * currency dialog, renewal of the access token, forced log-out, the update banner, the
 * launch-counted prompts and the tutorial pager. Most tests log in through TestSupport.logIn, then
 * use launch() to build MainActivity and settle pending work before they click and inspect
 * fragments, started intents, preferences and the server's Account record. Launch counts and token
 * ages are prepared by writing Utils.editor before launch, and the main-thread looper is idled
 * after drawer clicks so that fragment changes land before assertions. Two dialog references are
 * static and are cleared before each test.
 */
package com.jalsafen.screen;

import static com.jalsafen.screen.TestSupport.logIn;
import static com.jalsafen.screen.TestSupport.settle;
import static com.jalsafen.screen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.custom.CurrencyPointsDialog;
import com.custom.WebService;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.fragments.*;
import com.jalsafen.screen.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Account;

@RunWith(ServerTestRunner.class)
public class MainScreenTest {

	@Before
	public void reset() {
		// Both dialogs live in static fields, so without this reset a dialog from an earlier test
		// could satisfy launchAt's check or the currency tests.
		MainActivity.m_rateThisAppDialog = null;
		CurrencyPointsDialog.currency_points_dialog = null;
	}

	private static MainActivity launch() throws Exception {
		// setup() runs create, start and resume. settle() then lets the work those steps start
		// finish before the caller inspects the screen.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	private static TextView badge(MainActivity a, int id) {
		// Searches the whole window from the decor view, not just the content view, so views
		// outside the activity's content layout are found as well.
		return (TextView) a.getWindow().getDecorView().findViewById(id);
	}

	private static void click(MainActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listview_drawer);
		// The row view comes from the adapter so the item listener gets a real view, and both
		// position and id are the row index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Runs posted work and fragment transactions, so content(a) already holds the new fragment
		// when the caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Object content(MainActivity a) {
		// The fragment currently in the content frame, or null if nothing has been placed there.
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String pref(String key) {
		// Unlike LoginTest's helper, a missing key gives null, which lets the forced log-out test
		// check for null.
		return Utils.sharedPreferences.getString(key, null);
	}

	/**
	 * Drains every intent this activity has started. Each is named by its short class name, such
	 * as ".Promo_Activity", or by its data string when it has no component. Calling it empties the
	 * queue, so a bare call also throws away earlier starts.
	 */
	private static List<String> started(MainActivity a) {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			names.add(i.getComponent() == null ? i.getDataString() : i.getComponent().getShortClassName());
		return names;
	}

	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		logIn("demo@example.com", "demo123");
		final MainActivity a = launch();
		// The balance must be stored before the account screen is checked below, since that screen
		// shows the stored values.
		waitFor(() -> Utils.sharedPreferences.contains("perkAvailableCurrency"));
		ListView list = (ListView) a.findViewById(R.id.listview_drawer);
		// Positions 0, 3, 6 and 9 are section headers and must not be clickable.
		for (int header : new int[] { 0, 3, 6, 9 })
			assertFalse(list.getAdapter().isEnabled(header));
		// Each pair maps a drawer position to the fragment class that clicking it must place in
		// the content frame.
		Object[][] rows = { { 1, TrialPayFragment.class }, { 2, LockFragment.class }, { 4, RewardsFragment.class },
				{ 5, SweepstakesFragment.class }, { 8, EarnMoreFragment.class }, { 10, MyAccountFragement.class },
				{ 11, HelpFragment.class } };
		for (Object[] row : rows) {
			click(a, (Integer) row[0]);
			assertEquals(row[1], content(a).getClass());
		}
		click(a, 10);
		// Going back to the account row, the screen shows the server's name and email plus the
		// balance and tokens read from the same preferences.
		View root = ((android.app.Fragment) content(a)).getView();
		assertEquals("Demo User", ((TextView) root.findViewById(R.id.my_account_name)).getText().toString());
		assertEquals("demo@example.com", ((TextView) root.findViewById(R.id.my_account_email)).getText().toString());
		assertEquals(Utils.sharedPreferences.getString("perkAvailableCurrency", "?"),
				((TextView) root.findViewById(R.id.my_account_available)).getText().toString());
		assertEquals(Utils.sharedPreferences.getString("perkTokens", "?"),
				((TextView) root.findViewById(R.id.my_account_tokens)).getText().toString());

		// Row 7 shows an "Install Apps" alert instead of changing the content.
		click(a, 7);
		assertEquals("Install Apps", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Throws away earlier starts so the next queued intent is the one from row 12.
		shadowOf(a).clearNextStartedActivities();
		click(a, 12);
		assertEquals(About_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, 13);
		assertTrue(a.getFragmentManager().findFragmentByTag("logout_dialog") instanceof LogOutFragment);
	}

	@Test
	public void recreatedScreenKeepsItsContent() throws Exception {
		logIn("demo@example.com", "demo123");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		controller.recreate();
		// No row was clicked, so this is the fragment shown at start. It must still be there after
		// the activity is recreated.
		assertEquals(TrialPayFragment.class, content(controller.get()).getClass());
	}

	@Test
	public void loggedOutBadgeOpensLogIn() throws Exception {
		MainActivity a = launch();
		// Throws away the activity starts made during launch so that only the badge click's start
		// is checked.
		started(a);
		badge(a, R.id.currency).performClick();
		// No logIn call, so tapping the badge starts the Facebook login activity.
		assertTrue(started(a).contains("com.facebook.LoginActivity"));
	}

	@Test
	public void offerWallLinkNoAppOpensLeavesTheWallShown() throws Exception {
		logIn("demo@example.com", "demo123");
		MainActivity a = launch();
		click(a, 1);
		WebView wall = (WebView) ((android.app.Fragment) content(a)).getView().findViewById(R.id.webView);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only installed apps open links
		// With activity checking on, no installed app handles this scheme. The client still
		// reports the link as handled, returning true, so the web view does not load it and the
		// wall stays on screen.
		assertTrue(shadowOf(wall).getWebViewClient().shouldOverrideUrlLoading(wall, "tpbowsurvey://offer/1"));
		assertTrue(content(a) instanceof TrialPayFragment);
	}

	@Test
	public void tutorialPageComesBackWhenTheScreenIsMadeAnew() throws Exception {
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
		// The pager is static, so the page is chosen on it directly before the activity is
		// recreated.
		TutorialActivity.mViewPager.setCurrentItem(1);
		tutorial.recreate(); // the phone is turned
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.support.v4.app.Fragment page = tutorial.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.tutorial_viewpager + ":1");
		ImageView picture = (ImageView) page.getView().findViewById(R.id.imageViewT);
		assertEquals(R.drawable.t2, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void badgeShowsBalanceAndTokensOnSweepstakes() throws Exception {
		logIn("demo@example.com", "demo123");
		final MainActivity a = launch();
		final Account demo = ServerTestRunner.server.accountByEmail("demo@example.com");
		// On the starting screen the badge shows available plus pending points. It is filled once
		// the balance answer arrives, hence the wait.
		waitFor(() -> badge(a, R.id.currency).getText().toString().equals(String.valueOf(demo.availablePoints + demo.pendingPoints)));
		click(a, 5);
		// Row 5 (sweepstakes) switches the badge to tokens, and row 4 (rewards) switches it back
		// to points.
		assertEquals(String.valueOf(demo.tokens), badge(a, R.id.currency).getText().toString());
		click(a, 4);
		assertEquals(String.valueOf(demo.availablePoints + demo.pendingPoints), badge(a, R.id.currency).getText().toString());
	}

	@Test
	public void updateBannerShowsForOlderVersion() throws Exception {
		logIn("demo@example.com", "demo123");
		final MainActivity a = launch();
		// The banner becomes visible only after the version check answers.
		waitFor(() -> a.findViewById(R.id.appupdate_layout).getVisibility() == View.VISIBLE);
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(R.id.appupdatebutton).performClick();
		// The update button opens the store page for this app's package.
		assertEquals("market://details?id=com.jalsafen.screen", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void currencyDialogListsNotificationsAndMarksThemRead() throws Exception {
		// nanoTime makes the address unique, so the new account starts with no notifications of
		// its own.
		String email = "main" + System.nanoTime() + "@example.com";
		WebService.postAPIResponse(AppConstants.REGISTER_URL, "type=email&email=" + email + "&password=pw1234", true);
		logIn(email, "pw1234");
		for (int i = 0; i < 2; i++)
			WebService.postAPIResponse(AppConstants.SEARCH_POINT_API, "id=" + pref("prefUserId") + "&token=" + pref("prefAccess_token"), true);
		final MainActivity a = launch();
		waitFor(() -> badge(a, R.id.notification_counter).getVisibility() == View.VISIBLE);
		assertEquals("2", badge(a, R.id.notification_counter).getText().toString());
		// Opening the dialog hides the counter at once. The list then fills asynchronously with
		// both notifications, and the server's unread count drops to zero.
		badge(a, R.id.currency).performClick();
		final Dialog d = CurrencyPointsDialog.currency_points_dialog;
		assertTrue(d.isShowing());
		assertEquals(View.GONE, badge(a, R.id.notification_counter).getVisibility());
		waitFor(() -> ((ListView) d.findViewById(R.id.list_currency_notifications)).getAdapter() != null);
		assertEquals(2, ((ListView) d.findViewById(R.id.list_currency_notifications)).getAdapter().getCount());
		assertEquals("10", ((TextView) d.findViewById(R.id.availablePointsTxt)).getText().toString());
		assertEquals("0", ((TextView) d.findViewById(R.id.availableTokensTxt)).getText().toString());
		final Account account = ServerTestRunner.server.accountByEmail(email);
		waitFor(() -> account.unreadCount() == 0);
	}

	@Test
	public void currencyDialogRefreshButtonsSendOneRequestPerTap() throws Exception {
		logIn("demo@example.com", "demo123");
		MainActivity a = launch();
		badge(a, R.id.currency).performClick();
		settle();
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// Routes HTTP through a selector that records each requested path and returns the previous
		// selector. The finally block puts that one back so later tests are not recorded.
		ProxySelector before = TestSupport.record(asked);
		try {
			for (int id : new int[] { R.id.refreshButton, R.id.token_refreshButton }) {
				View button = CurrencyPointsDialog.currency_points_dialog.findViewById(id);
				// A full press on each of the two buttons (down, move, up) must send one request
				// per button, not one per event.
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
					button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
			}
			waitFor(() -> asked.size() >= 2);
			// Lets any extra request arrive before counting, so a third currency request would
			// fail the test.
			settle();
		} finally {
			ProxySelector.setDefault(before);
		}
		assertEquals(2, asked.stream().filter(path -> path.contains("v1/user/currency/")).count());
	}

	@Test
	public void unauthorisedAnswerForcesLogOut() throws Exception {
		logIn("demo@example.com", "demo123");
		// The server never issued this token, so the first call with it is refused and the app
		// shows the session-expired alert.
		Utils.editor.putString("prefAccess_token", "never-issued").commit();
		MainActivity a = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString().equals("Your Perk Session has expired. Please log in to continue."));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Drains earlier starts, so get(0) below is the start caused by confirming the alert.
		started(a);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Log-out removed the user id, so the null-returning helper sees it as missing.
		assertNull(pref("prefUserId"));
		assertEquals(".WelcomeScreenActivity", started(a).get(0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void expiredTokenIsRefreshed() throws Exception {
		logIn("demo@example.com", "demo123");
		final String oldAccess = pref("prefAccess_token"), oldRefresh = pref("prefRefreshAccess_token");
		// Dates the stored token time back 26 days. The L suffix keeps the product in long
		// arithmetic: 26 days is 2,246,400,000 ms, more than Integer.MAX_VALUE (2,147,483,647), so
		// int arithmetic would overflow to a negative number.
		Utils.editor.putLong("prefSystemMills", System.currentTimeMillis() - 26L * 24 * 3600 * 1000).commit();
		launch();
		waitFor(() -> !oldAccess.equals(pref("prefAccess_token")));
		// Both the access token and the refresh token are replaced, and afterwards the balance is
		// still fetched and stored.
		assertFalse(oldRefresh.equals(pref("prefRefreshAccess_token")));
		waitFor(() -> Utils.sharedPreferences.contains("perkBalance"));
	}

	@Test
	public void failedRefreshIsTriedAgainOnTheNextResume() throws Exception {
		logIn("demo@example.com", "demo123");
		final String oldAccess = pref("prefAccess_token");
		Utils.editor.putLong("prefSystemMills", System.currentTimeMillis() - 26L * 24 * 3600 * 1000).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// The refresh during setup fails while the server is off. The flag is restored in finally,
		// so the server is back up before the resume below.
		ServerTestRunner.server.unreachable = true;
		try {
			controller.setup();
			settle();
		} finally {
			ServerTestRunner.server.unreachable = false;
		}
		// A failed refresh keeps the old token instead of logging the user out.
		assertEquals(oldAccess, pref("prefAccess_token"));
		// The next pause and resume try the refresh again, and it succeeds now that the server is
		// back.
		controller.pause().resume();
		waitFor(() -> !oldAccess.equals(pref("prefAccess_token")));
	}

	@Test
	public void runOutTokenIsRefreshedAndUserStaysLoggedIn() throws Exception {
		logIn("demo@example.com", "demo123");
		final String oldAccess = pref("prefAccess_token");
		// The server now treats the current token as run out. With the 31-day-old stamp
		// (2,678,400,000 ms, also past int range) the app must renew the token instead of showing
		// an error.
		ServerTestRunner.server.expireAccessToken(oldAccess);
		Utils.editor.putLong("prefSystemMills", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit();
		launch();
		waitFor(() -> !oldAccess.equals(pref("prefAccess_token")));
		settle();
		// No alert titled "Error!" may be among the shown dialogs, and the same user stays logged
		// in.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof AlertDialog && "Error!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
		assertEquals(ServerTestRunner.server.accountByEmail("demo@example.com").id, pref("prefUserId"));
	}

	private static void launchAt(int count, boolean rater) throws Exception {
		// Stores count - 1 so that this launch is the count-th one. For example, launchAt(4, true)
		// writes 3 and expects the rate prompt to be showing.
		Utils.editor.putInt("launch_count", count - 1).commit();
		launch();
		assertEquals(rater, MainActivity.m_rateThisAppDialog != null && MainActivity.m_rateThisAppDialog.isShowing());
	}

	@Test
	public void raterShowsOnItsLaunchCounts() throws Exception {
		logIn("demo@example.com", "demo123");
		// The prompt must not show on launch 3 but must show on launch 4.
		launchAt(3, false);
		launchAt(4, true);
		// "Ask me later" closes the prompt, clears the static reference and resets the stored
		// count to 0.
		MainActivity.m_rateThisAppDialog.findViewById(R.id.btn_rate_the_app_askmelater).performClick();
		assertNull(MainActivity.m_rateThisAppDialog);
		assertEquals(0, Utils.sharedPreferences.getInt("launch_count", -1));
		// Launch 4 no longer prompts after that, but launch 10 does. After "No thanks", launch 10
		// stays silent while launch 100 prompts again.
		launchAt(4, false);
		launchAt(10, true);
		MainActivity.m_rateThisAppDialog.findViewById(R.id.btn_rate_the_app_noThanks).performClick();
		launchAt(10, false);
		launchAt(100, true);
	}

	@Test
	public void promoOpensOnFirstResumeOnly() throws Exception {
		logIn("demo@example.com", "demo123");
		// Each launch() builds a new activity. Only the first of the two starts the promo screen.
		assertTrue(started(launch()).contains(".Promo_Activity"));
		assertFalse(started(launch()).contains(".Promo_Activity"));
	}

	@Test
	public void likePromptFollowsItsRule() throws Exception {
		logIn("demo@example.com", "demo123");
		// Marks the app as run before in its own "MainActivity" preferences file.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("RanBefore", true).commit();
		Utils.editor.putInt("fblike_launch_count", 2).commit();
		MainActivity a = launch();
		assertTrue(started(a).contains(".FBLikeOverlayActivity"));
		// Each pair is a stored like-launch count and whether the overlay must open (1) or not
		// (0): count 7 opens it, count 8 does not.
		int[][] cases = { { 7, 1 }, { 8, 0 } };
		for (int[] c : cases) {
			Utils.editor.putInt("fblike_launch_count", c[0]).commit();
			FBLikeOverlayActivity.checkForFBLike(a);
			assertEquals(c[1] == 1, started(a).contains(".FBLikeOverlayActivity"));
		}
		// Count 2 opened the overlay at launch, but once the page is marked as liked, nothing
		// starts.
		Utils.editor.putInt("fblike_launch_count", 2).putBoolean("FBProfileLike", true).commit();
		FBLikeOverlayActivity.checkForFBLike(a);
		assertTrue(started(a).isEmpty());
		Utils.editor.putBoolean("FBProfileLike", false).commit();
		FBLikeOverlayActivity overlay = Robolectric.buildActivity(FBLikeOverlayActivity.class).setup().get();
		overlay.findViewById(R.id.btn_fblike_overlay_close).performClick();
		assertTrue(overlay.isFinishing());
		// The like flag is false again and the count is still 2. Only the overlay's close click
		// happened in between, so closing must be what stops later prompts.
		FBLikeOverlayActivity.checkForFBLike(a);
		assertTrue(started(a).isEmpty());
	}
}
