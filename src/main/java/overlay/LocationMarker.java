package overlay;

import android.graphics.Canvas;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

/**
 * The car's position during a live drive: each fix moves the map so the position stays in view.
 */
public class LocationMarker extends Overlay {

	private final TDMapView mapView;
	private LatLng position;

	public LocationMarker(TDMapView mapView) {
		this.mapView = mapView;
	}

	public void update(Location location) {
		position = new LatLng(location.getLatitude(), location.getLongitude());
		mapView.centerOn(position);
	}

	@Override
	public void draw(Canvas canvas) {
	}
}
