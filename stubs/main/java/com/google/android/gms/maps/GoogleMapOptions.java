// Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Play services maps): the
// options a map view is made with. The stand-in declares no map XML attributes, so a map made from
// a layout starts with the defaults (normal map type).
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;

public final class GoogleMapOptions {
  private int mapType = 1;

  public static GoogleMapOptions createFromAttributes(Context context, AttributeSet attrs) {
    return new GoogleMapOptions();
  }

  public int getMapType() {
    return mapType;
  }
}
