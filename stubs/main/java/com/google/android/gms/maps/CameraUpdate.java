// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps): a camera
// move; a null zoom keeps the map's zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
  final LatLng target;
  final Float zoom;

  CameraUpdate(LatLng target, Float zoom) {
    this.target = target;
    this.zoom = zoom;
  }
}
