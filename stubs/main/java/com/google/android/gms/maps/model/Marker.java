// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps): a marker on
// the stand-in map; every change asks the map to draw itself again.
package com.google.android.gms.maps.model;

public final class Marker {
  private final Runnable onChange;
  private LatLng position;
  private BitmapDescriptor icon;
  private final float anchorU;
  private final float anchorV;
  private boolean visible;
  private final boolean draggable;

  /** Made by the stand-in map from the options it was given. */
  public Marker(MarkerOptions options, Runnable onChange) {
    this.onChange = onChange;
    position = options.getPosition();
    icon = options.getIcon();
    anchorU = options.getAnchorU();
    anchorV = options.getAnchorV();
    visible = options.isVisible();
    draggable = options.isDraggable();
  }

  public boolean isDraggable() {
    return draggable;
  }

  public void setPosition(LatLng latlng) {
    if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
    position = latlng;
    onChange.run();
  }

  public LatLng getPosition() {
    return position;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    onChange.run();
  }

  public boolean isVisible() {
    return visible;
  }

  public void setIcon(BitmapDescriptor iconDescriptor) {
    icon = iconDescriptor;
    onChange.run();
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
}
