/*
 * Handles sign-up, email login, Facebook login and logout for an Android activity, and stores the
 * resulting session in the shared preferences exposed through Utils. The public entry methods
 * check EditText input on the UI thread and copy it into instance fields. They then start an
 * AsyncTask whose doInBackground posts a form-encoded body through WebService. Its onPostExecute
 * parses the JSON reply, stores the tokens and expiry, and moves on to MainActivity. The Facebook
 * path opens an SDK Session, fetches the Graph user and passes its id and token to
 * facebookRegister through fields. Each successful login chains GetCurrencyPoints to load
 * balances, and the shared Utils.pdia progress dialog is shown before the requests and dismissed
 * in the result handlers.
 */
package com.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.jalsafen.screen.LoginActivity;
import com.jalsafen.screen.MainActivity;
import com.jalsafen.screen.R;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginSignup {

	/**
	 * Used for dialogs, toasts, system services and starting activities; several paths cast it to
	 * Activity, so callers must pass an Activity.
	 */
	public Context mContext;
	/**
	 * Holds the text read from the form so the AsyncTasks, which are executed without arguments,
	 * can build their request bodies; each new call overwrites them.
	 */
	private String signupEmailText, signupPasswordText, emailText, passwordText;
	/**
	 * Set by the Graph callback in getFBUserData and read later by facebookRegister when it builds
	 * the register body.
	 */
	private String FB_userID, FB_accessToken = "", FB_emailID;
	/**
	 * Copies of the tokens from the last successful server reply; the same values are also written
	 * to preferences.
	 */
	private String loginAccessToken, loginUserId, refreshToken;
	/**
	 * Dismissed on a successful email sign-up inside a try block, so any exception from that call
	 * does not stop the rest of the success path.
	 */
	private static Dialog signupDialog;
	/**
	 * When true, the next logoutCall leaves the Facebook session open and resets this flag, so it
	 * affects only one logout.
	 */
	public boolean switchAccount = false;

	// constructor
	public LoginSignup(Context _context) {
		this.mContext = _context;
	}

	/**
	 * Puts every stored login, balance, level and Facebook flag back to its signed-out value, then
	 * clears WebView cookies and, unless switchAccount is set, closes the Facebook session. Note
	 * that perkBalance is reset to the string "100", not "0".
	 */
	public void logoutCall() {
		Utils.editor.putString("prefEmailId", "");
		Utils.editor.putString("prefUserId", "");
		Utils.editor.putString("prefAccess_token", "");
		Utils.editor.putString("prefRefreshAccess_token", "");
		Utils.editor.putString("perkBalance", "100");
		Utils.editor.putString("notificationCount", "0");
		Utils.editor.putString("perkAvailableCurrency", "");
		Utils.editor.putString("perkPendingCurrency", "");
		Utils.editor.putString("perkTokens", "");
		Utils.editor.putString("loginCheck", "");
		Utils.editor.putString("prefFirstName", "");
		Utils.editor.putString("prefLastName", "");
		Utils.editor.putString("referralCode", "");
		Utils.editor.putLong("prefExpires_in", 0);
		Utils.editor.putLong("prefSystemMills", 0);
		Utils.editor.putInt("lifetime_count", 0);
		Utils.editor.putInt("earning_session_count", 0);
		Utils.editor.putInt("views_required", 0);
		Utils.editor.putInt("views_required_next_award", 0);
		Utils.editor.putInt("next_level_percentage", 0);
		Utils.editor.putInt("current_user_level", 0);
		Utils.editor.putInt("next_user_level", 0);
		Utils.editor.putBoolean("fbConnected",false);
		Utils.editor.putBoolean("FBProfileLike", false);
		Utils.editor.putBoolean("fblike_close", false);
		Utils.editor.putInt("fblike_launch_count", 0);
		// A single commit applies all the resets together before cookies and the session are
		// touched.
		Utils.editor.commit();
		try {
			// Any exception from the cookie calls is swallowed, so a cookie failure still lets
			// logout reach the session handling below.
			CookieSyncManager.createInstance(mContext);
			CookieManager.getInstance().removeAllCookie();
		} catch (Exception e) {
		}
		if(switchAccount)
		{
			// Consumes the flag so only this logout keeps the Facebook session.
			switchAccount = false;
		}
		else
		{
			// check for open session and close, clear the token information
			if (Session.getActiveSession() != null) {
				// Clearing the cached token and then setting the active session to null makes the
				// next loginWithFacebook build a new Session and show the login again.
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			// now set the session to null
			Session.setActiveSession(null);

		}
	}

	/*
	 * signup using Enter key
	 */
	public void signUpWithEnterKey(EditText signupEmail, EditText signupPassword) {

		// check for internet connection availability
		if (Utils.isNetworkAvailable(mContext)) {
			// Read only after the network check passes, unlike signUpWithEmail, which reads the
			// fields first.
			signupEmailText = signupEmail.getText().toString();
			signupPasswordText = signupPassword.getText().toString();

			// Each empty field gets its own inline error, so both can be flagged at once and no
			// request is sent.
			if (signupEmailText.equals("") | signupPasswordText.equals("")) {
				if (signupEmailText.length() == 0)
					signupEmail.setError("Enter Email ID");

				if (signupPasswordText.length() == 0)
					signupPassword.setError("Enter Password");

			} else if (signupPasswordText.length() < 6) {

				// The Holo Light wrapper themes the alert the same way whatever theme the activity
				// uses.
				ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
				final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
				alertDialog.setTitle("Invalid Input");
				// The six-character minimum is checked before any request; for example, "abc12" (5
				// characters) shows this alert and sends nothing.
				alertDialog.setMessage("The Password field must be at least 6 characters in length.");
				
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

				alertDialog.show();

			} else {

				// check email id for valid email format
				if (Utils.isEmailValid(signupEmailText)) {
					// Hides the keyboard for both fields before EmailSignup puts up its progress
					// dialog.
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(signupEmail.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(signupPassword.getWindowToken(), 0);
					// EmailSignup reads signupEmailText and signupPasswordText from the fields, so
					// they must be assigned before execute.
					new EmailSignup().execute();
				} else {

					ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();

					alertDialog.setTitle("Invalid Email ID");
					alertDialog.setMessage("Please use a valid Email ID for Sign Up!");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							alertDialog.dismiss();
						}
					});

					alertDialog.show();

				}
			}
		} else {
			Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same validation and request as signUpWithEnterKey, but the fields are copied before the
	 * network check, so they are updated even when offline.
	 */
	public void signUpWithEmail(EditText signupEmail, EditText signupPassword) {
		signupEmailText = signupEmail.getText().toString();
		signupPasswordText = signupPassword.getText().toString();
		if (Utils.isNetworkAvailable(mContext)) {

			if (signupEmailText.equals("") | signupPasswordText.equals("")) {
				if (signupEmailText.length() == 0)
					signupEmail.setError("Enter Email ID");

				if (signupPasswordText.length() == 0)
					signupPassword.setError("Enter Password");

			} else if (signupPasswordText.length() < 6) {

				ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
				final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();

				alertDialog.setTitle("Invalid Input");
				alertDialog
				.setMessage("The Password field must be at least 6 characters in length.");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

				alertDialog.show();

			} else {

				// check email id for valid email format
				if (Utils.isEmailValid(signupEmailText)) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(signupEmail.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(signupPassword.getWindowToken(), 0);
					new EmailSignup().execute();
				} else {

					ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
					alertDialog.setTitle("Invalid Email ID");
					alertDialog.setMessage("Please use a valid Email ID for Sign Up!");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

				}
			}
		} else {
			Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Login only checks that both fields are filled and the email is well formed; there is no
	 * password-length rule as there is for sign-up.
	 */
	public void loginWithEnterKey(EditText edtEmail, EditText edtPassword) {
		// check for internet connection availability
		if (Utils.isNetworkAvailable(mContext)) {

			emailText = edtEmail.getText().toString();
			passwordText = edtPassword.getText().toString();

			if (emailText.equals("") | passwordText.equals("")) {
				// Checks the EditText length directly, which matches the copied string being
				// empty.
				if (edtEmail.getText().length() == 0)
					edtEmail.setError("Enter Email ID");

				if (edtPassword.getText().length() == 0)
					edtPassword.setError("Enter Password");

			} else {

				// check email id for valid email format
				if (Utils.isEmailValid(emailText)) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
					// LogInWithEmail builds its body from emailText and passwordText, which were
					// just assigned above.
					new LogInWithEmail().execute();
				} else {
					ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
					alertDialog.setTitle("Invalid Email ID");
					alertDialog.setMessage("Please use a valid Email ID for Log In!");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

				}
			}
		} else {
			Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * login with email id
	 */
	public void loginWithEmail(EditText edtEmail, EditText edtPassword) {

		// check for internet connection availability
		if (Utils.isNetworkAvailable(mContext)) {

			// Same flow as loginWithEnterKey: both fields filled, email format checked, keyboard
			// hidden, then LogInWithEmail.
			emailText = edtEmail.getText().toString();
			passwordText = edtPassword.getText().toString();

			if (emailText.equals("") | passwordText.equals("")) {
				if (edtEmail.getText().length() == 0)
					edtEmail.setError("Enter Email ID");

				if (edtPassword.getText().length() == 0)
					edtPassword.setError("Enter Password");

			} else {

				// check email id for valid email format
				if (Utils.isEmailValid(emailText)) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
					new LogInWithEmail().execute();
				} else {
					ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
					alertDialog.setTitle("Invalid Email ID");
					alertDialog.setMessage("Please use a valid Email ID for Log In!");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

				}
			}
		} else {
			Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * login with facebook
	 */
	public void loginWithFacebook() {
		// Reuses the active session unless there is none or it is closed, in which case a new one
		// is made active.
		Session session = Session.getActiveSession();
		if (session == null || session.getState().isClosed()) {
			session = new Session.Builder(mContext).build();
			Session.setActiveSession(session);
		}
		// An already-open session skips the login UI and goes straight to fetching the user.
		if (session.isOpened()) {
			getFBUserData();
		} else {
			// The cast requires mContext to be an Activity, because the SDK login flow runs from
			// and reports back to an activity.
			Session.OpenRequest op = new Session.OpenRequest((Activity) mContext);
			// SSO_WITH_FALLBACK tries single sign-on through the installed Facebook app and falls
			// back to a web login dialog.
			op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			op.setCallback(statusCallback);

			List<String> permissions = new ArrayList<String>();
			permissions.add("user_likes");
			permissions.add("email");
			permissions.add("user_birthday");
			permissions.add("user_location");
			permissions.add("user_interests");
			permissions.add("user_friends");
			op.setPermissions(permissions);

			// A fresh Session is made active before openForRead, so getFBUserData later reads the
			// session that this request opened.
			session = new Session.Builder(mContext).build();
			Session.setActiveSession(session);
			session.openForRead(op);
		}
	}

	/**
	 * The SDK calls this on state changes; only an opened session goes on to fetch the user, and
	 * other states, including ones with an exception, do nothing here.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.w("Dev FB", "11");
			if (session.isOpened()) {
				Log.w("Dev FB", "12");
				getFBUserData();
			}

		}
	};

	/**
	 * Shows a progress dialog that cannot be cancelled, then sends an asynchronous /me Graph
	 * request. When a user comes back, the token, id and email are recorded and facebookRegister
	 * is started; that task dismisses the dialog.
	 */
	void getFBUserData() {
		Log.w("Dev FB", "13");
		ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
		Utils.pdia = new ProgressDialog(cw);
		Utils.pdia.setMessage("Loading... Please Wait...");
		Utils.pdia.setCanceledOnTouchOutside(false);
		Utils.pdia.setCancelable(false);
		try {
			// BadTokenException is raised when the activity window is no longer valid; it is
			// caught so the Graph request is still sent.
			Utils.pdia.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
		Log.w("Dev FB", "14");
		Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

			@Override
			public void onCompleted(GraphUser user, Response response) {
				Log.w("Dev FB", "15");
				if (user != null) {
					Log.w("Dev FB", "16");
					// The token is read from the active session when the callback runs, not when
					// the request was made.
					FB_accessToken = Session.getActiveSession().getAccessToken();
					user.getFirstName();
					FB_userID = user.getId();
					JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
					// Reset first so a missing email leaves null; getString throws when the key is
					// absent, for example when the email permission was not granted.
					FB_emailID = null;
					try {
						FB_emailID = graphResponse.getString("email");
					} catch (Exception e) {
					}
                    Log.w("Dev FB", "17");
					// facebookRegister reads FB_userID, FB_accessToken and later FB_emailID from
					// the fields set just above.
					new facebookRegister().execute();
				}
			}
		}).executeAsync();
	}

	// Async task for email Sign up
	private class EmailSignup extends AsyncTask<String, Void, WebServiceResponse> {

		/**
		 * This progress dialog can be cancelled by touch or back, unlike the one shown on the
		 * Facebook path.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			// loading progress dialog
			ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
			Utils.pdia = new ProgressDialog(cw);

			Utils.pdia.setMessage("Setting up an account for you!");
			Utils.pdia.setCanceledOnTouchOutside(true);
			Utils.pdia.setCancelable(true);
			Utils.pdia.show();
		}

		@Override
		protected WebServiceResponse doInBackground(String... strings) {

			WebServiceResponse serviceResponse = null;
			try {

				String registration_key = "type=email&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET" + "&email="
						+ URLEncoder.encode(signupEmailText) + "&password=" + URLEncoder.encode(signupPasswordText) + "&device_type=perk_aphone_locker&device_id="
						+ AppConstants.kDeviceID;
				serviceResponse = WebService.postAPIResponse(AppConstants.REGISTER_URL, registration_key, true);
			} catch (Exception e) {
				// Any exception leaves serviceResponse null; onPostExecute then fails on
				// result.responseString and shows the generic server error alert.
				e.printStackTrace();
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			// Network is checked again when the result arrives; if offline at that moment, the
			// reply is ignored and only a toast is shown.
			if (Utils.isNetworkAvailable(mContext)) {
				try {

					JSONObject jObject = new JSONObject(result.responseString);
					// Three reply shapes are handled: status "error" with a message, a top-level
					// "error" field, or success carrying tokens.
					if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {
						if (jObject.has("message")) {
							try {
								Utils.pdia.dismiss();
							} catch (Exception e) {
							}
							Toast.makeText(mContext, jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} else if (jObject.has("error")) {
						String emailValidation = jObject.getString("error");

						// Server error texts are matched exactly, so a change in wording on the
						// server changes which branch runs.
						if (emailValidation.equals("Email already exists")) {

							Utils.showAlert(mContext, "Already Registered", "You are already registered with us. Please try Logging with us!");
							Utils.pdia.dismiss();

						} else {
							if (emailValidation.equals("Not a valid email address")) {
								Utils.showAlert(mContext, "Invalid Email ID", "Please use a valid Email ID for Sign Up!");
								Utils.pdia.dismiss();
							}
						}
					} else {
						if (jObject.has("fb_like")) {
							String fb_like = jObject.getString("fb_like");
							// Boolean.valueOf gives true only for "true" in any case; a value such
							// as "1" is stored as false.
							Utils.editor.putBoolean("FBProfileLike", Boolean.valueOf(fb_like));
							Utils.editor.commit();
						}
						// getString throws if any token key is missing, which sends the flow to
						// the error alert in the catch block.
						String accessJson = jObject.getString("access_token");
						String userIDJson = jObject.getString("user_id");
						String refreshTokenJson = jObject.getString("refresh_token");
						loginAccessToken = accessJson;
						loginUserId = userIDJson;
						refreshToken = refreshTokenJson;

						Utils.editor.putString("loginCheck", "usingEmail");
						Utils.editor.putString("prefEmailId", signupEmailText);
						Utils.editor.putString("prefUserId", loginUserId);
						// The expiry from the server is stored together with the current
						// wall-clock time, so the token's age can be measured against it.
						Utils.editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
						Utils.editor.putLong("prefSystemMills", System.currentTimeMillis());
						Utils.editor.putString("prefAccess_token", loginAccessToken);
						Utils.editor.putString("prefRefreshAccess_token", refreshToken);
						Utils.editor.commit();

						// existing_user sets referral_shown to true for existing accounts and
						// false for new ones; if the key is absent, the previous value is kept.
						if (jObject.has("existing_user") && jObject.getBoolean("existing_user")) {
							Utils.editor.putBoolean("referral_shown", true);
							Utils.editor.commit();
						} else if (jObject.has("existing_user") && !jObject.getBoolean("existing_user")) {
							Utils.editor.putBoolean("referral_shown", false);
							Utils.editor.commit();
						}
						try {
							signupDialog.dismiss();
						} catch (Exception e) {
						}
						try {
							Utils.pdia.dismiss();
						} catch (Exception e) {
						}
						try {
							Utils.trackEvent("new_registration");
						} catch (Exception e) {
						}
						ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog.Builder builder = new AlertDialog.Builder(cw);
						// The thanks dialog cannot be cancelled; only its Ok button opens
						// MainActivity and finishes this activity.
						builder.setTitle("Thanks for Signing Up!").setMessage("Don't forget to confirm your email to unlock your points.")
						.setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								Intent i = new Intent(mContext, MainActivity.class);
								mContext.startActivity(i);
								((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
								((Activity) mContext).finish();
							}
						});
						final AlertDialog alert = builder.create();
						// Consumes the BACK key release so back cannot close the dialog; other
						// keys are left to the default handling.
						alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
									return true;
								}
								return false;
							}
						});

						alert.setCanceledOnTouchOutside(false);
						alert.show();
						// Reads the just-committed user id and token back from preferences and
						// starts loading balances while the thanks dialog is still open.
						if (Utils.isUserLoggedIn()) {
							String user_id = Utils.sharedPreferences.getString("prefUserId", "");
							String access_token = Utils.sharedPreferences.getString("prefAccess_token", "");
							new GetCurrencyPoints(mContext).execute(user_id, access_token);

						}
					}
				} catch (Exception e) {
					// Any parse failure or missing key, including a null result, lands here and
					// shows the error alert.
					e.printStackTrace();

					ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
					alertDialog.setTitle("Error!");
					alertDialog.setMessage("Server is not responding. Please try again after sometime!");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

					Utils.pdia.dismiss();
				}
			} else {
				Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG).show();
				Utils.pdia.dismiss();
			}

		}
	}

	// Async Task for getting currency points
	public class GetCurrencyPoints extends AsyncTask<String, Void, WebServiceResponse> {

		public GetCurrencyPoints(Context mContext) {
		}

		@Override
		protected WebServiceResponse doInBackground(String... params) {
			WebServiceResponse serviceResponse = null;
			try {
				// Builds a path-style URL from params, which must be {userId, token} in that
				// order. For example, user "42" and token "abc" give base +
				// "42/token/abc/device_type/perk_aphone_locker/device_id/" + device id.
				String currencyPointsUrl = new StringBuilder(AppConstants.GET_CURRENCY_URL)
				.append(params[0]).append("/token/").append(params[1])
				.append("/device_type/").append("perk_aphone_locker")
				.append("/device_id/").append(AppConstants.kDeviceID).toString();
				// Any exception leaves the result null, and onPostExecute then skips all updates.
				serviceResponse = WebService.getAPIResponse(currencyPointsUrl);

			} catch (Exception e) {
			}

			return serviceResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {

			System.out.println("total points " + (result != null ? result.responseString : null));

			if (Utils.isNetworkAvailable(mContext)) {

				if (result != null) {

					try {
						JSONObject jObject = new JSONObject(result.responseString);

						// Error replies only show a message or send a broadcast; stored balances
						// are not changed on these paths.
						if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {

							if (jObject.has("message")) {
								Toast.makeText(mContext, jObject.getString("message"), Toast.LENGTH_SHORT).show();
							}

						} else if (jObject.has("error")) {

							// check for the invalid access token
							if (jObject.getString("error").contains("invalid")) {

								// Any error text containing "invalid", or the exact expired-token
								// description below, sends PERKSCREEN.ACTION_INVALID so receivers
								// elsewhere can react.
								mContext.sendBroadcast(new Intent("PERKSCREEN.ACTION_INVALID"));
							} else if (jObject.has("error_description")) {

								String error = jObject.getString("error_description");
								if (error.equals("The access token provided has expired.")) {

									mContext.sendBroadcast(new Intent("PERKSCREEN.ACTION_INVALID"));

								}
							}
						} else {
							String perk_available_currency = "0", perk_available_token = "", perk_pending_currency = "0", perk_notification = "";
							String availablePerk = jObject.getString("availableperks");
							String availableToken = jObject.getString("availabletokens");
							String pendingPerk = jObject.getString("pendingperks");
							String notificationCount = jObject.getString("notificationCount");

							// Empty server values leave the local defaults: "0" for the available
							// and pending counts, "" for the rest.
							if (!availablePerk.equals("")) {
								perk_available_currency = availablePerk;
							}
							if (!availableToken.equals("")) {
								perk_available_token = availableToken;
							}
							if (!pendingPerk.equals("")) {
								perk_pending_currency = pendingPerk;
							}
							if (!notificationCount.equals("")) {
								perk_notification = notificationCount;
							}

							// Balance is the sum of available and pending; for example, "120" and
							// "30" store perkBalance "150". A non-numeric value throws
							// NumberFormatException, which is caught below before the commit.
							int i = Integer.parseInt(perk_available_currency);
							int j = Integer.parseInt(perk_pending_currency);
							int r = i + j;
							String perk_currency = String.valueOf(r);

							// referral_id, firstName and lastName must be present; a missing key
							// throws before the commit on this path.
							Utils.editor.putString("referralCode", jObject.getString("referral_id"));
							Utils.editor.putString("perkBalance", perk_currency);
							Utils.editor.putString("notificationCount", perk_notification);
							Utils.editor.putString("perkAvailableCurrency", perk_available_currency);
							Utils.editor.putString("perkPendingCurrency", perk_pending_currency);
							Utils.editor.putString("perkTokens", perk_available_token);
							Utils.editor.putString("prefFirstName", jObject.getString("firstName"));
							Utils.editor.putString("prefLastName", jObject.getString("lastName"));
							Utils.editor.commit();
							// Called only after the new balances have been committed.
							Utils.setCurrencyPerkOS();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {

				Toast.makeText(mContext, "You don't have active data connection!", Toast.LENGTH_LONG).show();

			}
		}
	}

	// Async task for log in
	private class LogInWithEmail extends AsyncTask<String, Void, WebServiceResponse> {

		protected void onPreExecute() {
			super.onPreExecute();

			// This progress dialog keeps the default ProgressDialog cancel settings.
			ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
			Utils.pdia = new ProgressDialog(cw);
			Utils.pdia.setMessage("Logging you in!");
			Utils.pdia.show();
		}

		@Override
		protected WebServiceResponse doInBackground(String... strings) {

			WebServiceResponse serviceResponse = null;
			try {
				Log.d("xyz", "calling login api");

				// Password-grant body with the email as username, URL-encoded like the sign-up
				// body.
				String log_in_key = "grant_type=password&username=" + URLEncoder.encode(emailText) + "&password=" + URLEncoder.encode(passwordText)
						+ "&type=email&client_id=YOUR_CLIENT_ID" + "&client_secret=YOUR_CLIENT_SECRET&device_type=perk_aphone_locker&device_id="
						+ AppConstants.kDeviceID;
				serviceResponse = WebService.postAPIResponse(AppConstants.LOGIN_URL, log_in_key, true);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return serviceResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			if (Utils.isNetworkAvailable(mContext)) {
				try {

					JSONObject jObject = new JSONObject(result.responseString);
					if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {
						if (jObject.has("message")) {
							try {
								Utils.pdia.dismiss();
							} catch (Exception e) {
							}
							Toast.makeText(mContext, jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} else if (jObject.has("error")) {
						// Any reply carrying an "error" field is shown to the user as a credential
						// mismatch.
						ContextThemeWrapper cw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(cw).create();
						alertDialog.setTitle("Invalid Access!");
						alertDialog.setMessage("Username and password do not match!");
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The progress dialog stays up until the user acknowledges
									// this alert.
									Utils.pdia.dismiss();
									alertDialog.dismiss();
								} catch (Exception e) {

								}

							}
						});
						try {
							// Showing the alert fails with BadTokenException if the activity
							// window is gone; that case is ignored.
							alertDialog.show();
						} catch (WindowManager.BadTokenException e) {

						}

					} else {
						if (jObject.has("fb_like")) {
							String fb_like = jObject.getString("fb_like");
							Utils.editor.putBoolean("FBProfileLike", Boolean.valueOf(fb_like));
							Utils.editor.commit();
						}

						if (jObject.has("fb_user_id")) {
							// The account counts as Facebook-linked only when fb_user_id is
							// non-empty and is not the text "null".
							if (jObject.getString("fb_user_id") != null && !jObject.getString("fb_user_id").equals("") && !jObject.getString("fb_user_id").equalsIgnoreCase("null")) {
								Utils.editor.putBoolean("fbConnected", true);
								Utils.editor.commit();
							} else {
								Utils.editor.putBoolean("fbConnected", false);
								Utils.editor.commit();
							}
						}

						String accessJson = jObject.getString("access_token");
						String userIDJson = jObject.getString("user_id");
						String refreshTokenJson = jObject.getString("refresh_token");
						loginAccessToken = accessJson;
						loginUserId = userIDJson;
						refreshToken = refreshTokenJson;

						Utils.editor.putString("loginCheck", "usingEmail");
						Utils.editor.putString("prefEmailId", emailText);
						Utils.editor.putString("prefUserId", loginUserId);
						Utils.editor.putString("prefAccess_token", loginAccessToken);
						Utils.editor.putString("prefRefreshAccess_token", refreshToken);
						// Same expiry and timestamp pair as in sign-up, so the token's age can be
						// measured later.
						Utils.editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
						Utils.editor.putLong("prefSystemMills", System.currentTimeMillis());
						Utils.editor.commit();
						Toast.makeText(mContext, "Succesfully authenticated!", Toast.LENGTH_SHORT).show();
						// Email login always sets referral_shown to true, whereas sign-up sets it
						// from existing_user.
						Utils.editor.putBoolean("referral_shown", true);
						Utils.editor.commit();
						// MainActivity is started and this activity finished before the dialog is
						// dismissed; the dismiss is in a try block because the window may already
						// be going away.
						Intent i = new Intent(mContext, MainActivity.class);
						mContext.startActivity(i);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						((Activity) mContext).finish();
						try {
							Utils.pdia.dismiss();
						} catch (Exception e) {

						}
						if (Utils.isUserLoggedIn()) {
							String user_id = Utils.sharedPreferences.getString("prefUserId", "");
							String access_token = Utils.sharedPreferences.getString("prefAccess_token", "");
							// The balance request is started after finish(), using the context of
							// the finishing activity.
							new GetCurrencyPoints(mContext).execute(user_id, access_token);

						}

					}

				} catch (Exception e) {
					// Parse failures or a null result show only a toast here, not an alert dialog
					// as in EmailSignup.
					Toast.makeText(mContext, "Server is not responding. Please try again after sometime!", Toast.LENGTH_LONG).show();
					Utils.pdia.dismiss();
				}
			} else {
				Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG).show();
				Utils.pdia.dismiss();
			}
		}

	}

	// Asynctask for registering using facebook
	public class facebookRegister extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... strings) {
			WebServiceResponse serviceResponse = null;
			try {
				Log.d("xyz", "facebook login called");
				Log.w("Dev FB", AppConstants.REGISTER_URL);
				// Posts to the same register endpoint as email sign-up with type=facebook, using
				// the Graph user id and session token set by getFBUserData.
				String FbLogin = "type=facebook&client_id=YOUR_CLIENT_ID" + "&client_secret=YOUR_CLIENT_SECRET&fb_user_id=" + FB_userID
						+ "&access_token=" + FB_accessToken + "&device_type=perk_aphone_locker&device_id=" + AppConstants.kDeviceID;
				serviceResponse = WebService.postAPIResponse(AppConstants.REGISTER_URL, FbLogin, true);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return serviceResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			Log.w("Dev FB", "18");
			if (Utils.isNetworkAvailable(mContext)) {
				try {
					// A null result fails here and falls through to the catch block's toast.
					JSONObject jObject = new JSONObject(result.responseString);
					if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {
						if (jObject.has("message")) {
							try {
								Utils.pdia.dismiss();
							} catch (Exception e) {
							}
							Toast.makeText(mContext, jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}

						// On a status error, the user is sent back to LoginActivity and this
						// activity is finished.
						Intent i = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(i);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						((Activity) mContext).finish();
					} else {
						String accessJson = jObject.getString("access_token");
						String userIDJson = jObject.getString("user_id");
						String refreshTokenJson = jObject.getString("refresh_token");
						if (jObject.has("fb_like")) {
							String fb_like = jObject.getString("fb_like");
							Utils.editor.putBoolean("FBProfileLike", Boolean.valueOf(fb_like));
							Utils.editor.commit();
						}
						loginAccessToken = accessJson;
						loginUserId = userIDJson;
						refreshToken = refreshTokenJson;
						// loginCheck records which path signed in, here "usingFacebook" rather
						// than "usingEmail".
						Utils.editor.putString("loginCheck", "usingFacebook");
						// Stores null when the Graph reply had no email.
						Utils.editor.putString("prefEmailId", FB_emailID);
						Utils.editor.putString("prefUserId", loginUserId);
						Utils.editor.putString("prefAccess_token", loginAccessToken);
						Utils.editor.putString("prefRefreshAccess_token", refreshToken);
						Utils.editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
						Utils.editor.putLong("prefSystemMills", System.currentTimeMillis());
						Utils.editor.commit();

						// Same existing_user handling as email sign-up.
						if (jObject.has("existing_user") && jObject.getBoolean("existing_user")) {
							Utils.editor.putBoolean("referral_shown", true);
							Utils.editor.commit();
						}
						else if (jObject.has("existing_user") && !jObject.getBoolean("existing_user")) {
							Utils.editor.putBoolean("referral_shown", false);
							Utils.editor.commit();
						}

						Intent i = new Intent(mContext, MainActivity.class);
						mContext.startActivity(i);
						((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						((Activity) mContext).finish();

						if (Utils.isUserLoggedIn()) {
							String user_id = Utils.sharedPreferences.getString("prefUserId", "");
							String access_token = Utils.sharedPreferences.getString("prefAccess_token", "");
							// Balances load after navigation, as on the email paths.
							new GetCurrencyPoints(mContext).execute(user_id, access_token);
						}
						// Dismissed last, after navigation and the balance request have been
						// started.
						Utils.pdia.dismiss();
					}
				} catch (Exception e) {
					Toast.makeText(mContext, "Server is not responding. Please try again after sometime!", Toast.LENGTH_LONG).show();
					Utils.pdia.dismiss();
				}
			} else {
				Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG).show();
				try {
					// Wrapped in try so a failure to dismiss, for example once the window is gone,
					// is ignored.
					Utils.pdia.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
}
