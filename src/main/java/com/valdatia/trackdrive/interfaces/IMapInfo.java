/*
 * Declares operations on a map view: switching among map_karte, map_sat and map_black display,
 * centering on a GeoPoint, zooming, showing or hiding, forwarding touch events, and reading its
 * Projection, zoom level and latitude span.
 */
package com.valdatia.trackdrive.interfaces;

import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;

public interface IMapInfo {

	void invalidate();

	int getZoomLevel();

	void map_karte();

	void map_sat();

	void center(GeoPoint geoPoint);

	void directZoom(int faktor);

	void saveZoomIn();

	void saveZoomOut();

	void show();

	void hide();

	int getVisibility();

	boolean onTouchEvent(MotionEvent e);

	double getEmip();

	Projection getProjection();

	int getLatitudeSpan();

	void map_black();

	boolean isCalc();

}
