// Stand-in for the Play services maps bundle helper under the name the app's map client uses:
// copies the map view's saved state from one Bundle to another (either may be null).
package app.remote;

import android.os.Bundle;

public final class BundleCopier {
  private BundleCopier() {
  }

  public static void copy(Bundle from, Bundle to) {
    if (from == null || to == null) return;
    to.putAll(from);
  }
}
