// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play services maps): the
// camera's zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {
  public final float zoom;

  public CameraPosition(float zoom) {
    this.zoom = zoom;
  }
}
