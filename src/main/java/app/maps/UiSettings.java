package app.maps;

import android.os.RemoteException;

import app.remote.RemoteUiSettings;
import app.errors.RuntimeRemoteException;

/**
 * Each setter forwards one flag to the remote settings and rethrows RemoteException as
 * RuntimeRemoteException. No value is kept here, so there are no getters.
 */
public final class UiSettings {

  private final RemoteUiSettings delegate;

  /**
   * The constructor is package-private, so instances are created only within app.maps.
   */
  UiSettings(RemoteUiSettings delegate) {
    this.delegate = delegate;
  }

  /**
   * Enables or disables the zoom controls.
   * @param enabled True to enable the zoom controls.
   */
  public void setZoomControlsEnabled(boolean enabled) {
    try {
      delegate.setZoomControlsEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Enables or disables the compass.
   * @param enabled True to enable the compass.
   */
  public void setCompassEnabled(boolean enabled) {
    try {
      delegate.setCompassEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Enables or disables the my location button.
   * @param enabled True to enable the my location button.
   */
  public void setMyLocationButtonEnabled(boolean enabled) {
    try {
      delegate.setMyLocationButtonEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Enables or disables scroll gestures.
   * @param enabled True to enable scroll gestures.
   */
  public void setScrollGesturesEnabled(boolean enabled) {
    try {
      delegate.setScrollGesturesEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Enables or disables zoom gestures.
   * @param enabled True to enable zoom gestures.
   */
  public void setZoomGesturesEnabled(boolean enabled) {
    try {
      delegate.setZoomGesturesEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Enables or disables tilt gestures.
   * @param enabled True to enable tilt gestures.
   */
  public void setTiltGesturesEnabled(boolean enabled) {
    try {
      delegate.setTiltGesturesEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Enables or disables rotate gestures.
   * @param enabled True to enable rotate gestures.
   */
  public void setRotateGesturesEnabled(boolean enabled) {
    try {
      delegate.setRotateGesturesEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }
}
