package app.maps;

import android.os.RemoteException;

import app.gms.Checks;

import com.google.android.gms.maps.model.LatLng;

import app.remote.CameraUpdateFactoryDelegate;
import app.errors.RuntimeRemoteException;

/**
 * Creates {@link CameraUpdateHolder} instances through the delegate set with
 * {@link #setFactory(CameraUpdateFactoryDelegate)}.
 */
public abstract class CameraUpdateFactory {
  /**
   * One static delegate is shared by all factory methods. It stays null until setFactory is
   * called.
   */
  private static CameraUpdateFactoryDelegate remoteFactory;

  /**
   * Returns a {@link CameraUpdateHolder} that moves the camera to the given location.
   *
   * @param latLng The location to move to.
   */
  public static CameraUpdateHolder newLatLng(LatLng latLng) {
    // latLng is checked before the delegate is fetched, so a null location is reported even when
    // the factory is not initialized.
    Checks.checkNotNull(latLng, "latLng must not be null");
    try {
      // A checked RemoteException from the delegate is rethrown wrapped in RuntimeRemoteException,
      // so callers need no throws clause.
      return new CameraUpdateHolder(getFactory().newLatLng(latLng));
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Returns a {@link CameraUpdateHolder} that moves the camera to the given location with the
   * given zoom level.
   *
   * @param latLng The location to move to.
   * @param zoom The desired zoom level.
   */
  public static CameraUpdateHolder newLatLngZoom(LatLng latLng, float zoom) {
    Checks.checkNotNull(latLng, "latLng must not be null");
    try {
      return new CameraUpdateHolder(getFactory().newLatLngZoom(latLng, zoom));
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Returns a {@link CameraUpdateHolder} that zooms in on the map.
   */
  public static CameraUpdateHolder zoomIn() {
    try {
      return new CameraUpdateHolder(getFactory().zoomIn());
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  /**
   * Returns a {@link CameraUpdateHolder} that zooms out on the map.
   */
  public static CameraUpdateHolder zoomOut() {
    try {
      return new CameraUpdateHolder(getFactory().zoomOut());
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  /**
   * Returns a {@link CameraUpdateHolder} that changes the camera zoom.
   *
   * @param zoom The new zoom level.
   */
  public static CameraUpdateHolder zoomTo(float zoom) {
    try {
      return new CameraUpdateHolder(getFactory().zoomTo(zoom));
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  /**
   * Sets the delegate object for this factory. This must be called before any static factory
   * methods are called.
   */
  public static void setFactory(CameraUpdateFactoryDelegate delegate) {
    // A later call replaces the earlier delegate for every following factory call.
    remoteFactory = Checks.checkNotNull(delegate);
  }

  private static CameraUpdateFactoryDelegate getFactory() {
    // Any factory method called before setFactory fails here with this message.
    return Checks.checkNotNull(remoteFactory, "CameraUpdateFactory is not initialized");
  }
}
