// Stand-in for the Facebook Android SDK's graph request: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Answers the "me" request from the session itself: the user is the account typed in
 * com.facebook.LoginActivity, or null when the session is not open.
 */
public class Request {

	private Session session;
	private GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** Calls back later on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = null;
				if (session != null && session.isOpened()) {
					user = new GraphUser(userJSON());
				}
				if (callback != null) {
					callback.onCompleted(user, new Response(user));
				}
			}
		});
	}

	private JSONObject userJSON() {
		String name = session.getName();
		String firstName = name;
		String lastName = "";
		int space = name.indexOf(' ');
		if (space > 0) {
			firstName = name.substring(0, space);
			lastName = name.substring(space + 1).trim();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("id", session.getUserId());
			json.put("name", name);
			json.put("first_name", firstName);
			json.put("last_name", lastName);
			json.put("email", session.getEmail());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
