/*
 * Subscribes to GPS and network location updates at one-second intervals and forwards only those
 * GPS fixes that pass a quality gate to RouteTracker.onLocationFix. The network listener ignores
 * its fixes; it is registered alongside GPS and removed once the GPS warm-up has passed. stop
 * unregisters the listeners.
 */
package app.tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

import app.application.BaseApplication;

final class LocationProvider {

	final RouteTracker tracker;
	final LocationManager locationManager;
	int gpsStatus = -1;
	Handler handler;
	int accuracyLimit = 260;

	boolean active = true;
	int fixCounter = 0;

	final LocationListener networkListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {}

		@Override
		public void onProviderDisabled(final String provider) {}

		@Override
		public void onProviderEnabled(final String provider) {}

		@Override
		public void onStatusChanged(final String provider, final int status,
				final Bundle extras) {}
	};
	/**
	 * Warm-up state: goodFixCount counts consecutive fixes with accuracy up to 50 m, and
	 * lastFixTime holds the time of the previous warm-up fix.
	 */
	int goodFixCount = 0;
	long lastFixTime = 0;

	final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {

			if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
				return;

			if (!location.hasAccuracy() || location.getAccuracy() == 0)
				return;

			// Fixes are consumed here and never forwarded until three consecutive good fixes
			// arrive no more than 1500 ms apart; the count is never reset after it reaches 3, so
			// the gate stays open. Example: accuracies 30, 40 and 60 reset the count at the third
			// fix, while 30, 40 and 45 reach 3, and the fix after them is the first one forwarded.
			if (goodFixCount < 3) {
				if (location.getTime() - lastFixTime > 1500L) {
					goodFixCount = 0;
				}

				lastFixTime = location.getTime();

				if (location.getAccuracy() <= 50)
					goodFixCount++;
				else {
					goodFixCount = 0;
				}
				return;
			}

			if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.removeUpdates(networkListener);
			}

			// After warm-up, fixes worse than 100 m and fixes at exactly (0,0) are dropped.
			if (location.getAccuracy() > 100)
				return;

			if (location.getLatitude() == 0 && location.getLongitude() == 0)
				return;

			tracker.onLocationFix(location);
		}

		@Override
		public void onProviderDisabled(final String provider) {}

		@Override
		public void onProviderEnabled(final String provider) {}

		@Override
		public void onStatusChanged(final String provider, final int status,
				final Bundle extras) {}
	};

	public LocationProvider(final RouteTracker tracker) {
		this.tracker = tracker;
		handler = null;
		locationManager = (LocationManager) BaseApplication.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);

		final List<String> providers = locationManager.getAllProviders();

        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, gpsListener);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.0f, networkListener);
        }
	}

	/**
	 * With no handler set, removes the GPS listener and also the network listener where that
	 * provider exists.
	 */
	public void stop() {
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		} else {
			locationManager.removeUpdates(gpsListener);
			if (locationManager.getAllProviders()
					.contains(LocationManager.NETWORK_PROVIDER)) {
				locationManager.removeUpdates(networkListener);
			}
		}
	}
}
