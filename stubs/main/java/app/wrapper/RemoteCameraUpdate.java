// Stand-in for the wrapped camera update of Play services maps (the IObjectWrapper inside a
// CameraUpdate) under the name the app's map client uses: a new target and/or an absolute zoom or
// a zoom step, applied by the stand-in map (app.remote.RemoteMap.moveCamera).
package app.wrapper;

import com.google.android.gms.maps.model.LatLng;

public final class RemoteCameraUpdate {
  /** New camera target, or null to keep it. */
  public final LatLng target;
  /** New zoom level, or NaN to keep it. */
  public final float zoom;
  /** Zoom step added after zoom is applied (0 for none). */
  public final float zoomBy;

  public RemoteCameraUpdate(LatLng target, float zoom, float zoomBy) {
    this.target = target;
    this.zoom = zoom;
    this.zoomBy = zoomBy;
  }
}
