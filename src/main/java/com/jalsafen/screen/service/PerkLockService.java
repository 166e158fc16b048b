package com.jalsafen.screen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.jalsafen.screen.receiver.PerkLockReceiver;

/**
 * Keeps PerkLockReceiver registered for screen on/off: those broadcasts are only delivered to
 * receivers registered at run time, not to ones in the manifest.
 */
public class PerkLockService extends Service {

	BroadcastReceiver mReceiver;

	/**
	 * onCreate runs once per service instance, so repeated startService calls never register a
	 * second receiver.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new PerkLockReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Restarted by the system if it is killed
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters before super; a receiver left registered is reported as leaked when the
		// service ends.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
