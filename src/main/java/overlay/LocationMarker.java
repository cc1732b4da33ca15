package overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

import java.util.ArrayList;

import app.overlay.DashPainter;

/**
 * The live route and the car's position during a live drive: each fix is added to the route and
 * moves the map so the position stays in view; the position is drawn as a ring with a line in the
 * direction of travel.
 */
public class LocationMarker extends Overlay {

	private final TDMapView mapView;
	private final ArrayList<LatLng> route = new ArrayList<>();
	private final Paint routePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float bearing;

	public LocationMarker(TDMapView mapView) {
		this.mapView = mapView;
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setStrokeWidth(6f);
		routePaint.setColor(Color.rgb(255, 150, 23));
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(10f);
		outlinePaint.setColor(Color.BLACK);
	}

	public void update(Location location) {
		LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
		route.add(position);
		if (location.hasBearing())
			bearing = location.getBearing();
		mapView.centerOn(position);
	}

	@Override
	public void draw(Canvas canvas) {
		if (route.isEmpty())
			return;
		Path path = new Path();
		Point p = null;
		for (LatLng ll : route) {
			p = mapView.toPoint(ll);
			if (p == null)
				return;
			if (path.isEmpty())
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		canvas.drawPath(path, outlinePaint);
		canvas.drawPath(path, routePaint);
		float r = screenHeight * 0.03f;
		double a = Math.toRadians(bearing);
		canvas.drawCircle(p.x, p.y, r, DashPainter.orangeStrokePaint);
		canvas.drawLine(p.x, p.y, (float) (p.x + Math.sin(a) * r * 2), (float) (p.y - Math.cos(a) * r * 2), DashPainter.orangeStrokePaint);
	}
}
