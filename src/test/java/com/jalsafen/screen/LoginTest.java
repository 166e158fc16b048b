/*
 * Tests the login screens under Robolectric against the in-process test server held by
 * ServerTestRunner.server. Each test builds the screens it needs, types into fields or clicks
 * buttons, then checks alerts, toasts, stored preferences and which activity was started next.
 * openLogin must run first, because fill and signUp reach the views through the login field it
 * sets. Replies and screen changes arrive asynchronously, so results are read through
 * waitForAlert, started and TestSupport.waitFor rather than straight after a click. setUp clears
 * two static references so that one test's session or main screen cannot reach the next.
 */
package com.jalsafen.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.Session;
import com.jalsafen.screen.utils.Utils;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Account;

/** Launch, welcome, log in, sign up, Facebook sign-in, deep links and log out. */
@RunWith(ServerTestRunner.class)
public class LoginTest {

	/**
	 * Set only by openLogin; fill, signUp and the click calls dereference it, so calling them
	 * first throws a NullPointerException.
	 */
	private LoginActivity login;

	@Before
	public void setUp() {
		// The Facebook SDK keeps its active session in a static field, so a Facebook test could
		// otherwise leave a session behind for a later test.
		Session.setActiveSession(null);
		// This static reference to the main screen would otherwise still point at an activity from
		// an earlier test.
		MainActivity.m_objMainActivity = null;
	}

	/**
	 * The first eight characters of a UUID string are hex digits, so every call gives a fresh
	 * address that the server has not stored yet. Sign-up tests depend on this, because a repeated
	 * address is rejected as already registered.
	 */
	private static String uniqueEmail() {
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
	}

	private static String pref(String key) {
		// A missing key reads as "", so the "stores nothing" checks compare with the empty string.
		// MainScreenTest's helper returns null instead.
		return Utils.sharedPreferences.getString(key, "");
	}

	/** Skips started activities of other classes until one of the class is started. */
	private static Intent started(final Class<?> type) throws Exception {
		// The lambda can only capture effectively final locals, so the match lives in a
		// one-element array and survives each time the lambda is evaluated again.
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			Intent i;
			// Drains the application's queue of started activities. Intents of other classes are
			// taken off the queue and dropped, so a later call cannot find them. The loop stops at
			// the first match or when the queue is empty.
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Implicit intents have no component and are skipped as non-matching.
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
					found[0] = i;
			}
			// False while nothing has matched yet, so the wait evaluates the lambda again and
			// keeps draining newly started intents.
			return found[0] != null;
		});
		return found[0];
	}

	private static AlertDialog waitForAlert(final String title) throws Exception {
		// Compares the title of the newest dialog only, so an older alert with another title
		// cannot satisfy the wait. String.valueOf turns a null title into "null", which avoids an
		// exception here.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// Looks up the newest dialog a second time, so this is the matched alert only if no other
		// dialog appeared in between.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void fill(int emailId, String email, int passwordId, String password) {
		((EditText) login.findViewById(emailId)).setText(email);
		((EditText) login.findViewById(passwordId)).setText(password);
	}

	private void signUp(String email, String password) {
		fill(R.id.et_signup_email, email, R.id.et_signup_password, password);
		login.findViewById(R.id.btn_create_account).performClick();
	}

	private void openLogin(boolean signUpTab) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// any clicks.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The sign-up fields belong to the second tab, and this button switches to it.
		if (signUpTab)
			login.findViewById(R.id.btn_login_screen_signup).performClick();
	}

	@Test
	public void signUpWithNewEmailStoresAccountAndOpensMain() throws Exception {
		openLogin(true);
		String email = uniqueEmail();
		// Eight characters and a new address, so this input passes every rule tested in the final
		// test.
		signUp(email, "secret12");
		AlertDialog thanks = waitForAlert("Thanks for Signing Up!");
		// The server record holds the password exactly as typed. The assertions after it check
		// that the id, email and a non-empty token were stored on the device.
		Account account = ServerTestRunner.server.accountByEmail(email);
		assertEquals("secret12", account.password);
		assertEquals(account.id, pref("prefUserId"));
		assertEquals(email, pref("prefEmailId"));
		assertTrue(pref("prefAccess_token").length() > 0);
		// Dismissing the thank-you alert is what leads on to the main screen here. Only after that
		// is LoginActivity expected to be finishing.
		thanks.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		started(MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithWrongPasswordShowsMismatchAndStoresNothing() throws Exception {
		openLogin(false);
		// The demo account exists on the server with password "demo123", so only the password is
		// wrong here.
		fill(R.id.et_login_email, "demo@example.com", R.id.et_login_password, "wrongpass");
		login.findViewById(R.id.btn_login).performClick();
		AlertDialog alert = waitForAlert("Invalid Access!");
		assertEquals("Username and password do not match!", shadowOf(alert).getMessage().toString());
		assertEquals("", pref("prefUserId"));
		assertEquals("", pref("prefAccess_token"));
		// The login screen started no activity, which shows that the failed login did not move on
		// to the main screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logInWithEmailStoresAccountOpensMainAndClosesWelcome() throws Exception {
		// Created before logging in so the test can check that a successful login also finishes
		// the welcome screen underneath.
		Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
		openLogin(false);
		fill(R.id.et_login_email, "demo@example.com", R.id.et_login_password, "demo123");
		login.findViewById(R.id.btn_login).performClick();
		started(MainActivity.class);
		assertEquals(ServerTestRunner.server.accountByEmail("demo@example.com").id, pref("prefUserId"));
		assertEquals("demo@example.com", pref("prefEmailId"));
		// loginCheck records how the user signed in: "usingEmail" here and "usingFacebook" in the
		// Facebook test.
		assertEquals("usingEmail", pref("loginCheck"));
		assertTrue(pref("prefAccess_token").length() > 0);
		assertTrue(welcome.isFinishing()); // Back from MainActivity leaves the app
	}

	@Test
	public void facebookSignInRegistersAndOpensMain() throws Exception {
		openLogin(false);
		login.findViewById(R.id.btn_login_screen_fb_login).performClick();
		// The Facebook button starts the SDK's login activity for a result. The test answers that
		// request itself with an email and a name instead of going through a real login.
		Intent fb = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(com.facebook.LoginActivity.class.getName(), fb.getComponent().getClassName());
		String email = uniqueEmail();
		Intent data = new Intent().putExtra(com.facebook.LoginActivity.EXTRA_EMAIL, email)
				.putExtra(com.facebook.LoginActivity.EXTRA_NAME, "Fay Book");
		shadowOf(login).receiveResult(fb, Activity.RESULT_OK, data);
		started(MainActivity.class);
		assertEquals("usingFacebook", pref("loginCheck"));
		assertEquals(email, pref("prefEmailId"));
		// Looking the stored id up on the server shows that the Facebook result created a server
		// account for the new address.
		assertNotNull(ServerTestRunner.server.accountById(pref("prefUserId")));
		assertTrue(pref("prefAccess_token").length() > 0);
	}

	@Test
	public void logInAndFacebookSignInWithServerDownSayItAndCloseProgress() throws Exception {
		openLogin(false);
		// Lets work started by opening the screen finish before the server is switched off, so
		// only the two attempts below meet the outage.
		TestSupport.settle();
		// The server object is shared by every test, so the flag is reset in finally even when an
		// assertion fails.
		ServerTestRunner.server.unreachable = true;
		try {
			fill(R.id.et_login_email, "demo@example.com", R.id.et_login_password, "demo123");
			login.findViewById(R.id.btn_login).performClick();
			TestSupport.waitFor(() -> "Server is not responding. Please try again after sometime!".equals(ShadowToast.getTextOfLatestToast()));
			// The shared progress dialog must be dismissed on failure, or the screen stays blocked
			// behind it.
			assertFalse(Utils.pdia.isShowing());

			// Without this reset the earlier toast with the same text would satisfy the next wait
			// at once.
			ShadowToast.reset();
			login.findViewById(R.id.btn_login_screen_fb_login).performClick();
			Intent fb = shadowOf(login).getNextStartedActivityForResult().intent;
			shadowOf(login).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra(com.facebook.LoginActivity.EXTRA_EMAIL, uniqueEmail())
					.putExtra(com.facebook.LoginActivity.EXTRA_NAME, "Fay Book"));
			TestSupport.waitFor(() -> "Server is not responding. Please try again after sometime!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Utils.pdia.isShowing());
		} finally {
			ServerTestRunner.server.unreachable = false;
		}
		// Neither failed attempt may have stored a user id.
		assertEquals("", pref("prefUserId"));
	}

	@Test
	public void splashRoutesLoggedOutToWelcomeAndLinksOfLoggedInUser() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent welcome = started(WelcomeScreenActivity.class);
		// Builds the welcome screen from the intent that the splash actually sent.
		Activity screen = Robolectric.buildActivity(WelcomeScreenActivity.class, welcome).setup().get();
		screen.findViewById(R.id.btn_welcome_login_signup).performClick();
		started(LoginActivity.class);

		// From here on a user is logged in, so the same splash activity follows deep links instead
		// of sending the user to the welcome screen.
		TestSupport.logIn("demo@example.com", "demo123");
		// A page link naming giftcards with id 101 should reach the main screen as a "giftcards"
		// extra plus the "giftcardid" extra "101".
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("perkscreen://page:giftcards:101"));
		Robolectric.buildActivity(SplashActivity.class, link).setup();
		Intent main = started(MainActivity.class);
		assertTrue(main.hasExtra("giftcards"));
		assertEquals("101", main.getStringExtra("giftcardid"));

		// A link of the url kind opens the in-app web view and passes the web address on unchanged
		// in the "url" extra.
		link = new Intent(Intent.ACTION_VIEW, Uri.parse("perkscreen://url:http://example.com/page"));
		Robolectric.buildActivity(SplashActivity.class, link).setup();
		assertEquals("http://example.com/page", started(Webview_Activity.class).getStringExtra("url"));
	}

	@Test
	public void logOutClearsAccountClosesScreensAndShowsWelcome() throws Exception {
		TestSupport.logIn("demo@example.com", "demo123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		// Drawer position 13 is the log-out row, which shows a confirmation dialog fragment tagged
		// "logout_dialog".
		MainActivity.selectMenuItem(13);
		TestSupport.settle();
		DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("logout_dialog");
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("", pref("prefUserId"));
		assertEquals("", pref("prefAccess_token"));
		assertTrue(main.isFinishing());
		started(WelcomeScreenActivity.class);
	}

	@Test
	public void signUpRulesRejectTakenShortInvalidAndEmptyInput() throws Exception {
		openLogin(true);
		// The demo address is already on the server, so the server refuses the sign-up even though
		// the input itself is valid.
		signUp("demo@example.com", "secret12");
		waitForAlert("Already Registered");

		String email = uniqueEmail();
		// A five-character password is rejected, while the eight-character one in the first test
		// is accepted.
		signUp(email, "abc12");
		waitForAlert("Invalid Input");
		// Lets any request that might have been sent reach the server, so the null check below
		// really shows that no account was created.
		TestSupport.settle();
		assertNull(ServerTestRunner.server.accountByEmail(email));

		signUp("not-an-email", "secret12");
		assertEquals("Please use a valid Email ID for Sign Up!",
				shadowOf(waitForAlert("Invalid Email ID")).getMessage().toString());

		// Empty fields get error hints on the fields themselves and no dialog.
		signUp("", "");
		assertEquals("Enter Email ID", String.valueOf(((EditText) login.findViewById(R.id.et_signup_email)).getError()));
		assertEquals("Enter Password", String.valueOf(((EditText) login.findViewById(R.id.et_signup_password)).getError()));
	}
}
