/*
 * Persists the analytics queue as one JSON array string under EVENTS in the private MINERIX_STORE
 * preferences, so events survive a restart. Each method reads the whole array, changes it and
 * writes it back with commit. Every method that touches the array is synchronized on the store, so
 * one read-modify-write finishes before the next begins.
 */
package com.minerix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the queued events in SharedPreferences, so they survive a restart of the app.
 */
class MinerixStore {
	private static final String PREFERENCES = "MINERIX_STORE";
	private static final String EVENTS_KEY = "EVENTS";

	private final SharedPreferences preferences_;

	MinerixStore(final Context context) {
		preferences_ = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The stored events, each as its JSON text. */
	synchronized String[] events() {
		JSONArray array = stored();
		String[] events = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			events[i] = array.optString(i);
		}
		return events;
	}

	/** The stored events, oldest first. */
	synchronized List<Event> eventsList() {
		JSONArray array = stored();
		List<Event> events = new ArrayList<Event>(array.length());
		for (int i = 0; i < array.length(); i++) {
			events.add(Event.fromJSON(array.optJSONObject(i)));
		}
		return events;
	}

	synchronized void addEvent(final String key, final Map<String, String> segmentation, final int timestamp, final int count, final double sum) {
		Event event = new Event();
		event.key = key;
		event.segmentation = segmentation;
		event.timestamp = timestamp;
		event.count = count;
		event.sum = sum;
		// New events go at the end, so the array stays oldest first.
		JSONArray array = stored();
		array.put(event.toJSON());
		save(array);
	}

	synchronized void removeEvents(final Collection<Event> eventsToRemove) {
		List<Event> remaining = eventsList();
		// removeAll drops every stored event equal to any in the collection under Event.equals, so
		// two identical events from the same second both go when one copy is passed.
		remaining.removeAll(eventsToRemove);
		JSONArray array = new JSONArray();
		for (Event e : remaining) {
			array.put(e.toJSON());
		}
		save(array);
	}

	private JSONArray stored() {
		try {
			// Nothing stored yields the empty array "[]"; text that does not parse is also treated
			// as empty, and the next save overwrites it.
			return new JSONArray(preferences_.getString(EVENTS_KEY, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void save(JSONArray array) {
		// commit writes synchronously, so the change is stored before the method returns.
		preferences_.edit().putString(EVENTS_KEY, array.toString()).commit();
	}
}
