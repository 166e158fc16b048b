/*
 * Reads the device's last known network-provider position through a shared static LocationManager,
 * and substitutes a fixed coordinate when no position is available. doLocationUpdates must run
 * first to set the manager. Otherwise the lookup throws, the exception is caught here, and the
 * fixed coordinate is returned.
 */
package com.jalsafen.screen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {

	/**
	 * Shared by every static call in this class and null until doLocationUpdates assigns it.
	 */
	protected static LocationManager locationManager;

	public static void doLocationUpdates(Context ctx) {
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each accessor does its own lookup, so latitude and longitude can come from two different
	 * fixes.
	 */
	public static String getLatitude() {
		return String.valueOf(getLocation().getLatitude());
	}

	public static String getLongitude() {
		return String.valueOf(getLocation().getLongitude());
	}

	public static Location getLocation() {
		Location location = null;
		try {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (location == null) {
			// fall back to a fixed default location
			Location temploc = new Location("network");
			temploc.setLatitude(30.267153);
			temploc.setLongitude(-97.74306079999997);
			
			return temploc;
		}
		return location;
	}
}
