/*
 * Holds one analytics event and converts it to and from JSON, the form MinerixStore persists.
 * equals and hashCode let a copy read back from storage match the event it came from, which
 * removal relies on.
 */
package com.minerix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event: its key, optional segmentation, count, sum and the time it was recorded.
 */
class Event {
	public String key;
	public Map<String, String> segmentation;
	public int count;
	public double sum;
	public int timestamp;

	JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("key", key);
			json.put("count", count);
			json.put("sum", sum);
			json.put("timestamp", timestamp);
			// The segmentation key is left out when null, and fromJSON then leaves the field null,
			// so a round trip keeps equals true.
			if (segmentation != null) {
				json.put("segmentation", new JSONObject(segmentation));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	static Event fromJSON(JSONObject json) {
		Event event = new Event();
		// Missing fields fall back to a null key, count 0, sum 0 and timestamp 0.
		event.key = json.optString("key", null);
		event.count = json.optInt("count");
		event.sum = json.optDouble("sum", 0);
		event.timestamp = json.optInt("timestamp");
		JSONObject segmentation = json.optJSONObject("segmentation");
		if (segmentation != null) {
			event.segmentation = new HashMap<String, String>();
			Iterator<String> keys = segmentation.keys();
			while (keys.hasNext()) {
				String name = keys.next();
				// optString turns non-string segmentation values into their string form.
				event.segmentation.put(name, segmentation.optString(name));
			}
		}
		return event;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Event)) {
			return false;
		}
		Event other = (Event) o;
		return (key == null ? other.key == null : key.equals(other.key))
				&& (segmentation == null ? other.segmentation == null : segmentation.equals(other.segmentation))
				&& count == other.count && sum == other.sum && timestamp == other.timestamp;
	}

	@Override
	public int hashCode() {
		// Uses key, segmentation and timestamp only, so events that are equal (which also needs
		// equal count and sum) still share a hash. A null key and null segmentation give 1 ^ 1 ^
		// timestamp, which is just timestamp.
		return (key != null ? key.hashCode() : 1) ^ (segmentation != null ? segmentation.hashCode() : 1) ^ timestamp;
	}
}
