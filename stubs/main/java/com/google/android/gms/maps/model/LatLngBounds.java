// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Play services maps): the
// rectangle between a south-west and a north-east corner. The build only makes one
// (map.overlay.TileProjection) and reads nothing of it.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
  public LatLngBounds(LatLng southwest, LatLng northeast) {
  }
}
