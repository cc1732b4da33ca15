package com.valdatia.trackdrive.settings;

import com.google.android.maps.GeoPoint;

/**
 * Nutzt in der TD-Version immer Integer*1E6 zum setzten der GeoPoints
 *
 */
public class TDGeoPoint extends GeoPoint {

	/**
	 * Coordinates are already scaled by 1E6 and are passed on unchanged.
	 */
	public TDGeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}

	/**
	 * The int cast truncates toward zero: 48.1234567 becomes 48123456 and -11.5000005 becomes
	 * -11500000.
	 */
	public TDGeoPoint(double latitude, double longitude) {
		super((int) (latitude * 1E6),(int) (longitude * 1E6));
	}
}
