package app.maps;

import app.gms.Checks;
import app.wrapper.RemoteCameraUpdate;

/**
 * Holds a camera update created by the factory methods in {@link CameraUpdateFactory}.
 */
public final class CameraUpdateHolder {

  private final RemoteCameraUpdate remoteUpdate;

  CameraUpdateHolder(RemoteCameraUpdate remoteCameraUpdate) {
    // The remote update is checked at construction, so each holder carries the value it was built
    // with.
    this.remoteUpdate = Checks.checkNotNull(remoteCameraUpdate);
  }

  public final RemoteCameraUpdate getRemoteUpdate() {
    return remoteUpdate;
  }
}
