// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services maps): the
// stand-in map needs no set-up, so this only checks its argument as the original does.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
  private MapsInitializer() {
  }

  public static synchronized int initialize(Context context) {
    if (context == null) throw new NullPointerException("Context is null");
    return 0;
  }
}
