/*
 * Keeps a clamped index into the track's drawable points and turns the point at that index into
 * screen pixels through the map projection. Callers move the index by one step, by an offset, or
 * by dragging. With dragging, moveScope searches outward from the current index for the point
 * nearest the touched pixel. The pixel point is a shared buffer that only getDrawPoint and
 * check_if_touched refresh, so getPosPixX and getPosPixY return whatever those calls last
 * computed.
 */
package com.valdatia.trackdrive.track;

import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TDMapView;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.ITrackReadyCallback;

/**
 * Der Scope kann sich ueber die Map bewegen.
 */
public class FingerObject implements ITrackReadyCallback {

  private Track mTrack = null;
  private int pos = 0;
  private Point pixelPoint = new Point();
  private final IMapInfo mapInfo;

  public FingerObject(IMapInfo mapInfo, Track track) {
    this.mapInfo = mapInfo;
    mTrack = track;
    pos = 0;
  }

  public int getPos() {
    return pos;
  }

  public void setPos(int i) {
    pos = i;
    posCheck();
  }

  public void movePos(int i) {
    pos += i;
    posCheck();
  }

  /**
   * Clamps pos into 0..drawSize-1. The upper bound is applied first, so with an empty track dSize
   * is -1, pos becomes -1, and the second test lifts it to 0.
   */
  private void posCheck() {
    int dSize = mTrack.getDrawSize() - 1;
    if (pos > dSize)
      pos = dSize;
    if (pos < 0)
      pos = 0;
  }

  /**
   * Ist True, wenn das Ende des Tracks erreicht wurde.
   */
  public boolean moveScopeForward() {
    boolean endofScope = false;
    // Past the last point the index is clamped back; e.g. drawSize 5 and pos 4 give pos 5, then 4
    // again, and the method returns true.
    pos++;
    if (pos > mTrack.getDrawSize() - 1) {
      posCheck();
      endofScope = true;
    }
    return endofScope;
  }

  public boolean check_if_touched(int x, int y) {
    calcPoint();
    return Math.hypot(x - pixelPoint.x, y - pixelPoint.y) < Res.SCOPE_FANGBEREICH * 2;
  }

  private void calcPoint() {
    // A null geo point leaves pixelPoint holding its previous value.
    if (mTrack.data_geos[pos] != null)
      mapInfo.getProjection().toPixels(mTrack.data_geos[pos], pixelPoint);
  }

  public GeoPoint getGeoPoint() {
    return mTrack.data_geos[pos];
  }

  public void reset() {
    pos = 0;
  }

  public Point getDrawPoint() {
    calcPoint();
    return pixelPoint;
  }

  public int getPosPixX() {
    return pixelPoint.x;
  }

  public int getPosPixY() {
    return pixelPoint.y;
  }

  public void moveScope(float touchedX, float touchedY) {
    if (mTrack != null) {
      int size = mTrack.getDrawSize();

      Projection proj = mapInfo.getProjection();
      GeoPoint touchedGP = proj.fromPixels((int) touchedX, (int) touchedY);

      double distO = TDMapView.geoDist(touchedGP, mTrack.data_geos[pos]);
      double tempdist;
      int scopePos = pos;
      double bestdist = distO;
      int foundWP = -1;
      int i;
      i = 1;
      // Walks backward first, keeping the closest point, and stops once a distance exceeds the
      // best by more than 2. E.g. from pos 10 at distance 50, point 9 at 45 becomes best, and
      // point 8 at 48 ends the walk, giving 9.
      while (scopePos - i >= 0) {
        tempdist = TDMapView.geoDist(touchedGP, mTrack.data_geos[scopePos - i]);
        if (tempdist < bestdist) {
          bestdist = tempdist;
          foundWP = scopePos - i;
        } else if (tempdist - bestdist > 2)
          break;
        i++;
      }
      i = 1;
      // The forward walk runs only if the backward walk found nothing closer than the current
      // point.
      if (foundWP < 0)
        while (scopePos + i < size) {
          tempdist = TDMapView.geoDist(touchedGP, mTrack.data_geos[scopePos + i]);
          if (tempdist < bestdist) {
            bestdist = tempdist;
            foundWP = scopePos + i;
          } else if (tempdist - bestdist > 2)
            break;
          i++;
        }
      if (foundWP != -1)
        setPos(foundWP);
    }
  }

  @Override
  public void newTrack(Track track) {
    // Only the track is replaced; pos keeps its value until the next setPos or movePos clamps it.
    mTrack = track;
  }
}
