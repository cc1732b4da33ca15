// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services
// maps): wraps a bitmap as a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
  public static final float HUE_RED = 0.0f;
  public static final float HUE_ORANGE = 30.0f;
  public static final float HUE_YELLOW = 60.0f;
  public static final float HUE_GREEN = 120.0f;

  private BitmapDescriptorFactory() {
  }

  /** The default pin in the given hue (0..360): a small solid square of that colour. */
  public static BitmapDescriptor defaultMarker(float hue) {
    Bitmap pin = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
    pin.eraseColor(android.graphics.Color.HSVToColor(new float[] {hue, 1f, 1f}));
    return new BitmapDescriptor(pin);
  }

  public static BitmapDescriptor fromBitmap(Bitmap image) {
    if (image == null) throw new NullPointerException("image must not be null");
    return new BitmapDescriptor(image);
  }
}
