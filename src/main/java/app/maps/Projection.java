package app.maps;

import android.graphics.Point;
import android.os.RemoteException;

import app.gms.Checks;

import com.google.android.gms.maps.model.LatLng;

import app.remote.RemoteProjection;
import app.errors.RuntimeRemoteException;
import app.wrapper.ObjectWrapper;

public final class Projection {
  private final RemoteProjection proxy;

  /**
   * Wraps the remote projection.
   */
  Projection(RemoteProjection projection) {
    proxy = projection;
  }

  /**
   * Converts a point in Earth coordinates to a point on screen in pixels.
   *
   * @param latLng a point in Earth coordinates
   * @return a point on the screen
   */
  public Point toScreenLocation(LatLng latLng) {
    Checks.checkNotNull(latLng);
    try {
      // The remote side returns a wrapped object, which is unwrapped and cast to Point. A
      // RemoteException is rethrown as RuntimeRemoteException.
      return (Point) ObjectWrapper.unwrap(proxy.toScreenLocation(latLng));
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  /**
   * Converts a point on screen in pixels to a point in Earth coordinates.
   *
   * @return a LatLng representing the location on the map.
   */
  public LatLng fromScreenLocation(Point point) {
    Checks.checkNotNull(point);
    try {
      // The Point is wrapped before it is passed to the remote projection, and the LatLng comes
      // back unwrapped.
      return proxy.fromScreenLocation(ObjectWrapper.wrap(point));
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }
}
