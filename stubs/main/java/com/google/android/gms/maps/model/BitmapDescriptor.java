// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps): the
// image of a marker, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
  private final Bitmap bitmap;

  BitmapDescriptor(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /** The image the stand-in map draws for a marker. */
  public Bitmap getBitmap() {
    return bitmap;
  }
}
