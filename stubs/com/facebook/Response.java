// Stand-in for the Facebook Android SDK's graph response: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private GraphObject graphObject;

	public Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
