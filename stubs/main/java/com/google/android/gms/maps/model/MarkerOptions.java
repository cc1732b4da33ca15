// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps): the
// settings a marker is added with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  private LatLng position;
  private BitmapDescriptor icon;
  private float anchorU = 0.5f;
  private float anchorV = 1.0f;
  private boolean visible = true;
  private boolean draggable;

  public MarkerOptions position(LatLng latlng) {
    if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
    position = latlng;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
    icon = iconDescriptor;
    return this;
  }

  public MarkerOptions anchor(float u, float v) {
    anchorU = u;
    anchorV = v;
    return this;
  }

  public MarkerOptions visible(boolean visible) {
    this.visible = visible;
    return this;
  }

  public MarkerOptions draggable(boolean draggable) {
    this.draggable = draggable;
    return this;
  }

  public boolean isDraggable() {
    return draggable;
  }

  /**
   * The flag is dropped and no isFlat exists; the library's MarkerOptions stores it so the marker
   * lies flat against the map.
   */
  public MarkerOptions flat(boolean flat) {
    return this;
  }

  public LatLng getPosition() {
    return position;
  }

  public BitmapDescriptor getIcon() {
    return icon;
  }

  public float getAnchorU() {
    return anchorU;
  }

  public float getAnchorV() {
    return anchorV;
  }

  public boolean isVisible() {
    return visible;
  }
}
