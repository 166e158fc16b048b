/*
 * Runs a combined login and signup screen whose two panels, switched by the tab buttons, hold
 * email and password forms and Facebook buttons that hand their work to a LoginSignup helper.
 * onCreate registers two receivers that onDestroy unregisters: one finishes the activity on a
 * "PERKSCREEN.ACTION_FINISH" broadcast, the other shows or hides a no-internet overlay as
 * connectivity changes. Successful results returned to this activity are passed to the active
 * Facebook Session. The privacy, terms and forgot-password texts open Webview_Activity with a URL
 * and a title, but only when a network is available.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.LoginSignup;
import com.facebook.Session;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

public class LoginActivity extends Activity implements View.OnClickListener {

	Button btn_create_account, btn_login;
	Button btn_login_screen_login, btn_login_screen_signup;
	public static String _emailText, _passwordText;
	TextView tv_login_container_text, tv_signup_container_text,
			tv_signup_container_text_1, tv_signup_text_2, tv_signup_text_3;
	LinearLayout fbloginlayout, fbsignuplayout;
	LoginSignup loginSignup;
	EditText signupEmailId, loginEmailId, signupPassword, loginPassword;
	RelativeLayout nointernet_layout;
	LinearLayout signup_container, login_container;
	ImageView btn_login_screen_fb_login, btn_login_screen_fb_signup;

	TextView disclaimer_text_privacy, disclaimer_text_terms,
			disclaimer_text_forgot_password;
	Dialog forgot_password_dialog;
	ProgressBar progress;

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it stays live for the
	 * activity's whole lifetime.
	 */
	private FinishReceiver finishReceiver;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws once the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);

		// One helper, built with this activity as its context, handles every email, Enter-key and
		// Facebook login or signup below.
		loginSignup = new LoginSignup(LoginActivity.this);
		finishReceiver = new FinishReceiver();
		// RedeemCalculateLessActivity registers for the same action, so a single broadcast closes
		// every such screen that is still alive.
		registerReceiver(finishReceiver, new IntentFilter(
				"PERKSCREEN.ACTION_FINISH"));
		nointernet_layout = (RelativeLayout) findViewById(R.id.nointernetlayout);
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver soon gets the current state
		// and sets the overlay's first visibility without waiting for a change.
		registerReceiver(internetReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		btn_login_screen_fb_signup = (ImageView) findViewById(R.id.btn_login_screen_fb_signup);
		btn_login_screen_fb_signup.setOnClickListener(this);

		btn_login_screen_fb_login = (ImageView) findViewById(R.id.btn_login_screen_fb_login);
		btn_login_screen_fb_login.setOnClickListener(this);

		setDisclaimerText();

		// Run in this order, the login panel ends up visible and the signup panel hidden, which
		// makes login the starting tab.
		initLoginView();
		initSignupView();

	}

	private void initLoginView() {
		fbloginlayout = (LinearLayout) findViewById(R.id.fbloginlayout);
		login_container = (LinearLayout) findViewById(R.id.login_container);
		login_container.setVisibility(View.VISIBLE);
		btn_login_screen_login = (Button) findViewById(R.id.btn_login_screen_login);
		btn_login_screen_login.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_login_container_text = (TextView) findViewById(R.id.tv_login_container_text);
		loginEmailId = (EditText) findViewById(R.id.et_login_email);
		loginPassword = (EditText) findViewById(R.id.et_login_password);
		// The login and signup email fields are both prefilled with the same
		// Utils.getDefaultEmail() value.
		String email_login = Utils.getDefaultEmail();
		loginEmailId.setText(email_login);

		loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Enter key or the IME "done" action submits the login
				if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					// The ACTION_DOWN test stops the key-up event of the same Enter press from
					// submitting a second time through the event branch.
					loginSignup.loginWithEnterKey(loginEmailId, loginPassword);

				}

				// Returning false leaves the action unconsumed, so the field's default editor
				// handling still runs after the submit.
				return false;
			}

		});
	}

	private void initSignupView() {
		fbsignuplayout = (LinearLayout) findViewById(R.id.fbsignuplayout);
		signup_container = (LinearLayout) findViewById(R.id.signup_container);
		// INVISIBLE hides the panel but keeps its layout space, unlike GONE.
		signup_container.setVisibility(View.INVISIBLE);
		btn_login_screen_signup = (Button) findViewById(R.id.btn_login_screen_signup);
		btn_login_screen_signup.setOnClickListener(this);

		btn_create_account = (Button) findViewById(R.id.btn_create_account);
		btn_create_account.setOnClickListener(this);

		tv_signup_container_text = (TextView) findViewById(R.id.tv_signup_container_text);
		tv_signup_container_text_1 = (TextView) findViewById(R.id.tv_signup_container_text_1);
		tv_signup_text_2 = (TextView) findViewById(R.id.tv_signup_text_2);
		tv_signup_text_3 = (TextView) findViewById(R.id.tv_signup_text_3);

		signupEmailId = (EditText) findViewById(R.id.et_signup_email);
		signupPassword = (EditText) findViewById(R.id.et_signup_password);

		String email = Utils.getDefaultEmail();
		signupEmailId.setText(email);

		signupPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Enter key or the IME "done" action submits the signup
				if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					// Same trigger rules as the login password field, but this routes to the
					// signup call with the signup fields.
					loginSignup.signUpWithEnterKey(signupEmailId,
							signupPassword);

				}
				return false;
			}

		});

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Shows the overlay when Utils.isNetworkAvailable reports no network and hides it when the
	 * network returns; it does nothing while the overlay has not been looked up.
	 */
	private BroadcastReceiver internetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				if (nointernet_layout != null
						&& nointernet_layout
								.getVisibility() == RelativeLayout.VISIBLE) {
					nointernet_layout.setVisibility(RelativeLayout.GONE);
				}
			} else {
				if (nointernet_layout != null) {
					nointernet_layout.setVisibility(RelativeLayout.VISIBLE);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Both calls share one try, so an exception from the first, such as
			// IllegalArgumentException for a receiver that is not registered, skips the second and
			// is only printed.
			unregisterReceiver(internetReceiver);
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Clicks are matched by comparing the clicked view's identity with each stored view. The
		// two Facebook buttons run the same loginWithFacebook call and differ only in the event
		// name they track.
		if (v == btn_login_screen_fb_signup) {
			Utils.trackEvent("loginscreen_fbsignup");
			loginSignup.loginWithFacebook();
		}

		if (v == btn_login_screen_fb_login) {
			Utils.trackEvent("loginscreen_fblogin");
			loginSignup.loginWithFacebook();
		}

		if (v == btn_login_screen_login) {
			Utils.trackEvent("Welcome Screen Log In Tab Tap");

			// The selected tab shows its own form and Facebook layout and hides the other tab's.
			// It gets black text on the white filled shape, while the other tab gets white text on
			// the black one.
			fbloginlayout.setVisibility(View.VISIBLE);
			fbsignuplayout.setVisibility(View.INVISIBLE);

			login_container.setVisibility(View.VISIBLE);
			signup_container.setVisibility(View.INVISIBLE);

			btn_login_screen_login.setTextColor(Color.parseColor("#000000"));
			btn_login_screen_login
					.setBackgroundResource(R.drawable.login_screen_white_filled_rectangle);

			btn_login_screen_signup.setTextColor(Color.parseColor("#ffffff"));
			btn_login_screen_signup
					.setBackgroundResource(R.drawable.login_screen_black_filled_rectangle);

		}
		if (v == btn_login_screen_signup) {
			Utils.trackEvent("Welcome Screen Sign Up Tab Tap");

			// Mirror of the login tab branch, with the roles of the two panels and tab buttons
			// swapped.
			fbloginlayout.setVisibility(View.INVISIBLE);
			fbsignuplayout.setVisibility(View.VISIBLE);

			login_container.setVisibility(View.INVISIBLE);
			signup_container.setVisibility(View.VISIBLE);

			btn_login_screen_signup.setTextColor(Color.parseColor("#000000"));
			btn_login_screen_signup
					.setBackgroundResource(R.drawable.login_screen_white_filled_rectangle);

			btn_login_screen_login.setTextColor(Color.parseColor("#ffffff"));
			btn_login_screen_login
					.setBackgroundResource(R.drawable.login_screen_black_filled_rectangle);

		}

		// Each submit button passes only its own panel's email and password fields to the helper.
		if (v == btn_login) {
			loginSignup.loginWithEmail(loginEmailId, loginPassword);
		}

		if (v == btn_create_account) {
			loginSignup.signUpWithEmail(signupEmailId, signupPassword);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reach the Facebook session, so canceled or failed returns are not
		// forwarded to it.
		if (resultCode == RESULT_OK) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);

		}
	}

	public void setDisclaimerText() {
		// The IDs count in reverse of the names: disclaimer_text_3 is privacy, _2 is terms and _1
		// is forgot password.
		disclaimer_text_privacy = (TextView) findViewById(R.id.disclaimer_text_3);
		disclaimer_text_terms = (TextView) findViewById(R.id.disclaimer_text_2);
		disclaimer_text_forgot_password = (TextView) findViewById(R.id.disclaimer_text_1);
		disclaimer_text_privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Intent i = new Intent(getApplicationContext(),
							Webview_Activity.class);
					// Webview_Activity reads the page to load from the "url" extra and the label
					// from the "title" extra. Each of the three handlers differs only in these two
					// values.
					i.putExtra("url", AppConstants.PRIVACY_POLICY);
					i.putExtra("title", "Privacy Policy");
					startActivity(i);
					// Called just after startActivity, so the slide animation applies to this very
					// transition.
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_LONG).show();
			}
		});
		disclaimer_text_terms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Intent i = new Intent(getApplicationContext(),
							Webview_Activity.class);
					i.putExtra("url", AppConstants.TERMS_AND_CONDITIONS);
					i.putExtra("title", "Terms and Conditions");
					startActivity(i);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_LONG).show();
			}
		});
		disclaimer_text_forgot_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Intent i = new Intent(getApplicationContext(),
							Webview_Activity.class);
					i.putExtra("url", AppConstants.FORGOT_PASSWORD);
					i.putExtra("title", "Forgot Password");
					startActivity(i);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Checks the action again even though the filter only matches that string; when it matches,
	 * finish() closes the screen no matter which tab is showing.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					"PERKSCREEN.ACTION_FINISH")) {
				finish();
			}
		}
	}

}
