package gps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point the map can be centred on.
 */
public interface FixPoint
{
	LatLng getLatLng();
}
