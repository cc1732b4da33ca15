// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import app.wrapper.RemoteCameraUpdate;

/**
 * Works without MapsInitializer, unlike the library's factory, which throws until maps are
 * initialized.
 */
public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLng(LatLng latLng) {
    return new CameraUpdate(new RemoteCameraUpdate(latLng, Float.NaN, 0f));
  }

  public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
    return new CameraUpdate(new RemoteCameraUpdate(latLng, zoom, 0f));
  }
}
