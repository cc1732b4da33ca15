// Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps): the map's
// control switches; the stand-in map draws no controls and only keeps them.
package com.google.android.gms.maps;

public final class UiSettings {
  boolean zoomControls = true, myLocationButton = true, rotateGestures = true, mapToolbar = true,
      zoomGestures = true, compass = true;

  public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

  public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

  public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

  public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

  public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

  public void setCompassEnabled(boolean enabled) { compass = enabled; }

  public boolean isZoomControlsEnabled() { return zoomControls; }

  public boolean isCompassEnabled() { return compass; }
}
