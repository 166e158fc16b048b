// Stand-in for the Facebook Android SDK's graph object: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; an interface in the SDK.
 */
public class GraphObject {

	private JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
