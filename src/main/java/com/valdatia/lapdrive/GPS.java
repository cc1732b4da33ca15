/*
 * Wraps LocationManager for GPS. start subscribes this object to the GPS provider, every fix goes
 * straight to the listener, and stop removes the subscription. Status and provider events are
 * ignored.
 */
package com.valdatia.lapdrive;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands every fix of the GPS provider, as often as it comes, to the listener.
 */
public class GPS implements LocationListener {

	public interface OnGPSLocListener {
		void onGPSLoc(Location loc);
	}

	final LocationManager lm;
	final OnGPSLocListener listener;

	public GPS(Context context, OnGPSLocListener listener) {
		this.lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	public void start() {
		// Zero minimum time and distance ask for every fix; this object is the registered
		// listener, which is what removeUpdates(this) in stop matches.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	public void stop() {
		lm.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The Location is passed on as received.
		listener.onGPSLoc(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
