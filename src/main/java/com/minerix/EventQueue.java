package com.minerix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Events queue. Use {@link #size()}, {@link #events()}, and {@link #recordEvent(String, Map, int, double)} for queue operations.
 * @see com.minerix.Event
 */
public class EventQueue {

    /** Persistent storage. */
    private final MinerixStore minerixStore_;

    /**
     * Constructs an EventQueue object.
     * @param minerixStore persistent storage
     * @see MinerixStore
     */
    EventQueue(final MinerixStore minerixStore) {
        minerixStore_ = minerixStore;
    }

    /**
     * Returns a size of the events queue. Size is the number of events recorded
     * since the last call of {@link #events()} method.
     * @return the number of events to be sent to Count.ly server
     */
    int size() {
        // This counts the stored events on every call rather than caching a number, so the size
        // reflects adds and removals made through the store by any caller.
        return minerixStore_.events().length;
    }

    /**
     * Gets JSON encoded events in URL encoded format and removes them from the store.
     * @return URL-encoded JSON string, which contains one or more events
     */
    String events() {
        List<Event> eventList = minerixStore_.eventsList();
        JSONArray eventArray = new JSONArray();

        for (Event e : eventList) {
            eventArray.put(e.toJSON());
        }

        String ret = eventArray.toString();
        // Events are removed from the store only after they have been serialized, so an exception
        // from toJSON or JSONArray leaves the whole batch queued for the next call.
        minerixStore_.removeEvents(eventList);

        try {
            // On an UnsupportedEncodingException the raw, un-encoded JSON string is returned.
            ret = URLEncoder.encode(ret, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}

        return ret;
    }

    /**
     * Adds an event to the queue.
     * @param key event key
     * @param segmentation event segmentation
     * @param count event count
     * @param sum event sum
     */
    void recordEvent(final String key, final Map<String, String> segmentation, final int count, final double sum) {
        // The timestamp is taken when the event is recorded, not when it is sent.
        int timestamp = Minerix.currentTimestamp();
        minerixStore_.addEvent(key, segmentation, timestamp, count, sum);
    }

    MinerixStore getMinerixStore(){
        return minerixStore_;
    }
}
