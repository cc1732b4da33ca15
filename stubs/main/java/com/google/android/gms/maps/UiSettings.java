// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps): the map's
// control switches; the stand-in map draws no controls, so they change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
  public void setZoomControlsEnabled(boolean enabled) { }

  public void setMyLocationButtonEnabled(boolean enabled) { }

  public void setRotateGesturesEnabled(boolean enabled) { }

  public void setMapToolbarEnabled(boolean enabled) { }

  public void setZoomGesturesEnabled(boolean enabled) { }

  public void setCompassEnabled(boolean enabled) { }
}
