// Stand-in for the Facebook Android SDK's graph user: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}
}
