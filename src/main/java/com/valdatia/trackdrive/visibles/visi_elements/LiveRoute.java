/*
 * Draws the live route path and a position icon turned by the current bearing. The path is drawn
 * in black and then in the live colour on top. When calcPath returns null, neither the path nor
 * the icon is drawn.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.Projection;
import com.valdatia.trackdrive.Res;

public class LiveRoute extends TD_View {
  private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

  @Override
  public void drawself(Canvas canvas) {

    Projection projection = mapView.getProjection();

    Path path = mTrack.liveGeos.calcPath(projection);

    if (path != null) {
      canvas.drawPath(path, Res.TRACK_BLACK);
      canvas.drawPath(path, Res.LIVE_TRACK_COLOR);
      Point pt = mTrack.liveGeos.getActPos(projection);
      draw(canvas, pt.x, pt.y, mTrack.liveGeos.getBearing() + 180);
    }
  }

  /**
   * The canvas is rotated around the icon centre and restored afterwards, so the rotation does not
   * affect later drawing.
   */
  private void draw(Canvas canvas, int x, int y, float bearing) {
    canvas.save();
    bearing += 180;
    canvas.rotate(bearing, x, y);
    canvas.drawBitmap(Res.positionBMP, x - Res.positionBMP.getWidth() / 2.0f, y - Res.positionBMP.getHeight() / 2.0f, p);
    canvas.restore();
  }
}
