// Stand-in for the Facebook Android SDK's sign-in session: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook;

import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A session is opened by com.facebook.LoginActivity, where the person types the account's e-mail
 * and name. The user id comes from the e-mail, so the same e-mail always gives the same user.
 */
public class Session {

	public static final int LOGIN_REQUEST_CODE = 0xfb01;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;
	private String accessToken;
	private String userId;
	private String email;
	private String name;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		/**
		 * The context is not used; the real Builder looks up the app id through it.
		 */
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		Activity activity;
		SessionLoginBehavior loginBehavior;
		StatusCallback callback;
		List<String> permissions;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
		}

		public void setCallback(StatusCallback callback) {
			this.callback = callback;
		}

		public void setPermissions(List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Shows the log in screen; the result comes back through onActivityResult. */
	public void openForRead(OpenRequest request) {
		callback = request.callback;
		Intent intent = new Intent(request.activity, LoginActivity.class);
		request.activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
		setState(SessionState.OPENING, null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			email = data.getStringExtra(LoginActivity.EXTRA_EMAIL).trim().toLowerCase();
			name = data.getStringExtra(LoginActivity.EXTRA_NAME).trim();
			// Masking the sign bit keeps the number, and so the id, free of a minus sign.
			int number = email.hashCode() & 0x7fffffff;
			userId = "fb" + number;
			accessToken = "FBTOKEN" + number + UUID.randomUUID().toString().replace("-", "");
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in was cancelled"));
		}
		return true;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED, null);
	}

	String getUserId() {
		return userId;
	}

	String getEmail() {
		return email;
	}

	String getName() {
		return name;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		if (callback != null) {
			callback.call(this, newState, exception);
		}
	}
}
