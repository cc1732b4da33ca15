/*
 * Projects the first track point to screen pixels and draws trackStartBitmap there. It draws
 * trackZielBitmap at the last point only once mTrack.isLoaded. Each marker is skipped when its
 * pixel falls outside bounds.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.maps.Projection;
import com.valdatia.trackdrive.Res;

public class StartZielSymbole extends TD_View {

	/**
	 * The margins beyond the screen edges let a marker whose anchor is just off-screen still draw
	 * the part of its image that shows.
	 */
	private final Rect bounds=new Rect(0-Res.trackZielBitmap.getWidth(), 0, screenMaxX + Res.trackZielBitmap.getWidth(), screenMaxY + Res.trackStartBitmap.getHeight());
	
	@Override
	public void drawself(Canvas canvas) {
	
		int size = mTrack.getDrawSize()-1;		

		// size is −1 when the track has no points, and then nothing is drawn.
		if (size >= 0) {
			Point tmpPoint = new Point();
			Projection proj = mapView.getProjection();
			
			proj.toPixels(mTrack.data_geos[0], tmpPoint);
			if (bounds.contains(tmpPoint.x, tmpPoint.y)){
				// The bitmap's bottom edge sits on the point, and its left edge sits 5% of its
				// width to the left of it.
				canvas.drawBitmap(
						Res.trackStartBitmap, 
						tmpPoint.x - (Res.trackStartBitmap.getWidth() )*0.05f,
						tmpPoint.y - Res.trackStartBitmap.getHeight(),
						null );	
			}
			
			if (mTrack.isLoaded){
				proj.toPixels(mTrack.data_geos[size], tmpPoint);
				if (bounds.contains(tmpPoint.x, tmpPoint.y)){
					canvas.drawBitmap(
							Res.trackZielBitmap, 
							(float) (tmpPoint.x-(Res.trackZielBitmap.getWidth() * 0.05)),
							tmpPoint.y-Res.trackZielBitmap.getHeight(),
							null );
				}
			}
		}
	}
}
