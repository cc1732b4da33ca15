package app.gms;

import android.os.Looper;

/**
 * Argument and thread checks used by the map client; each throws at once when its condition fails.
 */
public final class Checks {
  private Checks() {
  }

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException("null reference");
    }
    return reference;
  }

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  public static void checkMainThread(String errorMessage) {
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException(errorMessage);
    }
  }
}
