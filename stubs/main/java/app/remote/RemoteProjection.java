// Stand-in for the Play services projection delegate (IProjectionDelegate) under the name the app's
// map client uses: Web-Mercator between LatLng and view pixels for one camera (a snapshot, as in
// the original). The world is 256 dp wide at zoom 0 and doubles with each zoom level; the camera
// target sits at the centre of the view.
package app.remote;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import app.wrapper.ObjectWrapper;

public final class RemoteProjection {
  static final double TILE_DP = 256.0;

  private final double worldSize;
  private final double centerX;
  private final double centerY;
  private final int width;
  private final int height;

  RemoteProjection(LatLng target, float zoom, int width, int height, float density) {
    worldSize = TILE_DP * density * Math.pow(2.0, zoom);
    centerX = worldX(target.longitude);
    centerY = worldY(target.latitude);
    this.width = width;
    this.height = height;
  }

  private double worldX(double longitude) {
    return (longitude / 360.0 + 0.5) * worldSize;
  }

  private double worldY(double latitude) {
    double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
    return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
  }

  Point toPoint(LatLng latLng) {
    double dx = worldX(latLng.longitude) - centerX;
    // the shorter way round the world
    if (dx > worldSize / 2) dx -= worldSize;
    if (dx < -worldSize / 2) dx += worldSize;
    double dy = worldY(latLng.latitude) - centerY;
    return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
  }

  LatLng toLatLng(int x, int y) {
    double wx = centerX + x - width / 2.0;
    double wy = centerY + y - height / 2.0;
    double longitude = (wx / worldSize - 0.5) * 360.0;
    double mercator = (0.5 - wy / worldSize) * 2 * Math.PI;
    double latitude = Math.toDegrees(2 * Math.atan(Math.exp(mercator)) - Math.PI / 2);
    return new LatLng(latitude, longitude);
  }

  public ObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
    return ObjectWrapper.wrap(toPoint(latLng));
  }

  public LatLng fromScreenLocation(ObjectWrapper point) throws RemoteException {
    Point p = (Point) ObjectWrapper.unwrap(point);
    return toLatLng(p.x, p.y);
  }
}
