package com.jalsafen.screen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.custom.WebService;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Helpers shared by the tests: waiting for the app's background calls, and a logged-in start.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; fails after about ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms come to about ten seconds, not counting the time spent idling.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// A real sleep, so the app's background threads can make progress.
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** Lets pending background calls finish and their results reach the main thread. */
	public static void settle() throws Exception {
		// 15 rounds of 20 ms, about 300 ms, with no condition checked; a slower call may still be
		// pending.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Delivers results posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds the path of each request the app sends to the list. Returns the selector in place before. */
	public static ProxySelector record(final List<String> paths) {
		ProxySelector before = ProxySelector.getDefault();
		// Replaces the JVM-wide selector that java.net asks before each connection; the caller
		// restores the returned one.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				paths.add(uri.getPath());
				// Requests still go straight to the server.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return before;
	}

	/** Logs in with the server and stores the account as LoginSignup does. */
	public static void logIn(String email, String password) throws Exception {
		JSONObject json = new JSONObject(WebService.postAPIResponse(AppConstants.LOGIN_URL,
				"grant_type=password&username=" + email + "&password=" + password + "&type=email&device_id="
						+ Utils.deviceId, true).responseString);
		Utils.editor.putString("prefEmailId", email);
		Utils.editor.putString("prefUserId", json.getString("user_id"));
		Utils.editor.putString("prefAccess_token", json.getString("access_token"));
		Utils.editor.putString("prefRefreshAccess_token", json.getString("refresh_token"));
		// expires_in is read as a string and parsed, so a value that isn't a number throws.
		Utils.editor.putLong("prefExpires_in", Long.parseLong(json.getString("expires_in")));
		Utils.editor.putLong("prefSystemMills", System.currentTimeMillis());
		// commit writes before returning, so reads right after see the account.
		Utils.editor.commit();
	}
}
