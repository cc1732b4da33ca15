package overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.valdatia.trackdrive.TDMapView;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.overlay.TrackActivityController;

/**
 * The recorded route on the map, coloured by the scale of the view-mode layer. In segment mode
 * the part between the two cursors is coloured and the rest grey; in replay the part after the
 * cursor is grey. Below zoom 17 only every 2^(17-zoom)th point is drawn.
 */
public class RouteLayer extends TouchOverlay {

	private final ViewModeLayer scale;
	private final TDMapView mapView;
	private final TripRecorder track;
	private final TrackCursor left, right;
	private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int hitRadius;
	private boolean paused;

	public RouteLayer(TouchOverlay scale, TDMapView mapView, TripRecorder track, TrackCursor left, TrackCursor right) {
		this.scale = (ViewModeLayer) scale;
		this.mapView = mapView;
		this.track = track;
		this.left = left;
		this.right = right;
		colorPaint.setStrokeWidth(6f);
		colorPaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setStrokeWidth(10f);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		outlinePaint.setColor(Color.BLACK);
		hitRadius = (int) (screenWidth * 0.05f);
	}

	private int step() {
		int temp = 17 - mapView.getZoomLevel();
		return temp > 0 ? 1 << temp : 1;
	}

	@Override
	public void draw(Canvas canvas) {
		int size = track.getStatus();
		if (size < 2)
			return;
		boolean segment = !paused && TrackActivityController.isMode(5);
		boolean replay = TrackActivityController.isMode(8);
		int from = Math.min(left.getIndex(), right.getIndex()), to = Math.max(left.getIndex(), right.getIndex());
		int step = step();
		Point old = null;
		for (int i = 0; i < size; i += step) {
			Point p = mapView.toPoint(track.points[i]);
			if (p == null)
				continue;
			if (old != null && (old.x != p.x || old.y != p.y)) {
				int color;
				if (segment)
					color = i >= from && i <= to ? scale.getColor(i) : Color.GRAY;
				else if (replay && i > left.getIndex())
					color = Color.GRAY;
				else
					color = scale.getColor(i);
				colorPaint.setColor(color);
				canvas.drawLine(old.x, old.y, p.x, p.y, outlinePaint);
				canvas.drawLine(old.x, old.y, p.x, p.y, colorPaint);
			}
			old = p;
		}
	}

	/**
	 * Index of the route point nearest to the screen point, or -1 when none lies within 5% of the
	 * screen width.
	 */
	public int findNearestIndex(int x, int y) {
		int best = -1;
		double bestDist = hitRadius;
		int step = step();
		for (int i = 0, size = track.getStatus(); i < size; i += step) {
			Point p = mapView.toPoint(track.points[i]);
			if (p == null)
				continue;
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	/** Colours the segment between the cursors again (the overlay shows the selection). */
	public void updateSelection() {
		paused = false;
	}

	/** Draws the route without the segment colouring (the overlay shows a single cursor). */
	public void pause() {
		paused = true;
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		return false;
	}

	@Override
	public void onTouchMove(int x, int y) {
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		return false;
	}
}
