package app.maps;

import android.os.RemoteException;

import app.errors.RuntimeRemoteException;
import app.gms.Checks;
import app.remote.RemoteMap;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map handed to {@link OnMapReadyCallback#onMapReady(MapController)}. Each call forwards to the
 * remote map and rethrows RemoteException as RuntimeRemoteException.
 */
public final class MapController {
  private final RemoteMap map;
  private UiSettings uiSettings;

  MapController(RemoteMap map) {
    this.map = Checks.checkNotNull(map);
  }

  public final CameraPosition getCameraPosition() {
    try {
      return map.getCameraPosition();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public final void moveCamera(CameraUpdateHolder update) {
    try {
      map.moveCamera(update.getRemoteUpdate());
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public final Marker addMarker(MarkerOptions options) {
    try {
      return map.addMarker(options);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public final void setMapType(int type) {
    try {
      map.setMapType(type);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public final void setMyLocationEnabled(boolean enabled) {
    try {
      map.setMyLocationEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /** The same settings object on every call. */
  public final UiSettings getUiSettings() {
    try {
      if (uiSettings == null) {
        uiSettings = new UiSettings(map.getUiSettings());
      }
      return uiSettings;
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /** A snapshot for the current camera: it does not follow later camera moves. */
  public final Projection getProjection() {
    try {
      return new Projection(map.getProjection());
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /** A null listener stops the forwarding of taps. */
  public final void setOnMapClickListener(OnMapClickListener listener) {
    try {
      map.setOnMapClickListener(listener == null ? null : new OnMapClickWrapper(this, listener));
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /** Told where on the map a tap landed. */
  public interface OnMapClickListener {
    void onMapClick(LatLng latLng);
  }

  /** Told which map position the user picked. */
  public interface Listener {
    void onLatLngSelected(LatLng latLng);
  }
}
