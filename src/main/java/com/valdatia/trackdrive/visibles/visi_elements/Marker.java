/*
 * Draws a marker for each filtered maximum of the track. The list is walked from last to first, so
 * earlier entries are drawn on top. Below zoom 17 only a small icon appears. From zoom 17 up, the
 * full icon shows the maximum's type and value.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.Projection;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.track.max.Maxima;

public class Marker extends TD_View {

	@Override
	public void drawself(Canvas canvas) {

		int filteredMaxSize = mTrack.maxMan.filteredMaximas.size();
		final Projection proj = mapView.getProjection();
		Point p = new Point();

		for (int i = filteredMaxSize - 1; i >= 0; i--) {

			final Maxima m = mTrack.maxMan.filteredMaximas.get(i);
			proj.toPixels(m.getGeoPoint(), p);

			if (mapView.getZoomLevel() < 17) {
				drawMarkerSmall(canvas, p, m);
			} else {
				drawMarker(canvas, p, m, mTrack);
			}
		}

	}

	/**
	 * A point counts as visible only in the left 88% of the width and within the full height,
	 * edges included.
	 */
	private boolean visible(Point p) {
		return ((p.x >= 0) && !(p.x > Res.screenMaxX * 0.88) && (p.y >= 0) && p.y <= Res.screenMaxY);
	}

	private void drawMarker(final Canvas canvas, Point p, final Maxima max, final Track track) {
		if (visible(p)) {
			// The icon's bottom centre sits on the point, so the icon points at the spot. The type
			// and value texts sit 75% and 55% of the icon height above the point.
			canvas.drawBitmap(Res.markerBMP, p.x - Res.markerBMP.getWidth() / 2.0f, p.y - Res.markerBMP.getHeight(),
					null);
			canvas.drawText(max.getTypeForMarker(), p.x, (float) (p.y - Res.markerBMP.getHeight() * 0.75),
					Res.MARKER_EINHEIT);
			canvas.drawText(max.getWertForMarker(), p.x, (float) (p.y - Res.markerBMP.getHeight() * 0.55),
					Res.MARKER_WERT);
		}
	}

	private void drawMarkerSmall(Canvas canvas, Point p, Maxima max) {
		if (visible(p)) {
			canvas.drawBitmap(Res.markerBMP_klein, p.x - Res.markerBMP_klein.getWidth() / 2.0f, p.y
					- Res.markerBMP_klein.getHeight(), null);
		}
	}

}
