// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services maps): a line
// through points on the stand-in map, which draws it until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private final List<LatLng> points;
  private final int color;
  private final float width;
  private final Runnable onRemove;
  private boolean removed;

  /** Made by the stand-in map; onRemove tells it to drop the line. */
  public Polyline(PolylineOptions options, Runnable onRemove) {
    points = new ArrayList<LatLng>(options.getPoints());
    color = options.getColor();
    width = options.getWidth();
    this.onRemove = onRemove;
  }

  public void remove() {
    removed = true;
    onRemove.run();
  }

  public boolean isRemoved() {
    return removed;
  }

  public List<LatLng> getPoints() {
    return points;
  }

  public int getColor() {
    return color;
  }

  public float getWidth() {
    return width;
  }
}
