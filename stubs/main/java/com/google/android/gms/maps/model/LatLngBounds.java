// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Play services maps): the
// rectangle between a south-west and a north-east corner; it may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
  public final LatLng southwest;
  public final LatLng northeast;

  public LatLngBounds(LatLng southwest, LatLng northeast) {
    if (northeast.latitude < southwest.latitude) {
      throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
          + southwest.latitude + " > " + northeast.latitude + ")");
    }
    this.southwest = southwest;
    this.northeast = northeast;
  }

  public boolean contains(LatLng point) {
    double lat = point.latitude, lon = point.longitude;
    if (lat < southwest.latitude || lat > northeast.latitude) return false;
    double west = southwest.longitude, east = northeast.longitude;
    return west <= east ? west <= lon && lon <= east : west <= lon || lon <= east;
  }
}
