package com.minerix;

import android.content.Context;

import com.custom.WebService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the app's analytics events in a queue kept on the device and sends them to the
 * analytics server in batches.
 */
public class Minerix {

	/** Queued events are sent once this many are waiting. */
	static final int EVENT_QUEUE_SIZE_THRESHOLD = 10;

	private static Minerix sharedInstance_;

	/**
	 * One thread, so batches are posted one at a time in the order they were sent.
	 */
	private final ExecutorService sender_ = Executors.newSingleThreadExecutor();
	private EventQueue eventQueue_;
	private String serverURL_;
	private String appKey_;
	private String deviceID_;

	public static synchronized Minerix sharedInstance() {
		if (sharedInstance_ == null) {
			sharedInstance_ = new Minerix();
		}
		return sharedInstance_;
	}

	/**
	 * Can be called again on restart. The new queue reads the same on-device store, so events
	 * queued earlier are kept.
	 */
	public synchronized void init(final Context context, final String serverURL, final String appKey, final String deviceID) {
		serverURL_ = serverURL;
		appKey_ = appKey;
		deviceID_ = deviceID;
		eventQueue_ = new EventQueue(new MinerixStore(context));
	}

	/**
	 * Queues one event; events recorded before init are dropped.
	 */
	public synchronized void recordEvent(final String key) {
		if (eventQueue_ == null) {
			return;
		}
		eventQueue_.recordEvent(key, null, 1, 0);
		// With a threshold of 10, the tenth queued event triggers a send.
		if (eventQueue_.size() >= EVENT_QUEUE_SIZE_THRESHOLD) {
			sendEvents();
		}
	}

	private void sendEvents() {
		// Built on the caller's thread under the lock, so the body holds the queue as it was at
		// this moment.
		final String body = "app_key=" + appKey_ + "&device_id=" + deviceID_ + "&events=" + eventQueue_.events();
		final String url = serverURL_;
		sender_.submit(new Runnable() {
			public void run() {
				try {
					WebService.postAPIResponse(url, body, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	static int currentTimestamp() {
		// Seconds, not milliseconds, fitted into an int.
		return (int) (System.currentTimeMillis() / 1000L);
	}
}
