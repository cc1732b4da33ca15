// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not served by
// Maven Central): the map of a MapView. It forwards to the stand-in map service
// (app.remote.RemoteMap), which keeps the camera, map type, markers, polylines and listeners,
// projects with Web-Mercator and draws no tiles; the my-location layer takes its fixes from the
// GPS provider while enabled.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.errors.RuntimeRemoteException;
import app.remote.RemoteLocationStub;
import app.remote.RemoteMap;
import app.remote.RemoteMapClickStub;
import app.remote.RemoteMarkerDragStub;

public final class GoogleMap {
  public static final int MAP_TYPE_SATELLITE = 2;

  public interface OnMapClickListener {
    void onMapClick(LatLng point);
  }

  public interface OnMarkerDragListener {
    void onMarkerDragStart(Marker marker);

    void onMarkerDrag(Marker marker);

    void onMarkerDragEnd(Marker marker);
  }

  public interface OnMyLocationChangeListener {
    void onMyLocationChange(Location location);
  }

  private final RemoteMap map;
  /**
   * Its setters have empty bodies, so unlike the library's UiSettings they turn no control or
   * gesture on or off.
   */
  private final UiSettings uiSettings = new UiSettings();

  GoogleMap(RemoteMap map) {
    this.map = map;
  }

  public Marker addMarker(MarkerOptions options) {
    try {
      return map.addMarker(options);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public Polyline addPolyline(PolylineOptions options) {
    try {
      return map.addPolyline(options);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void moveCamera(CameraUpdate update) {
    try {
      map.moveCamera(update.update);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void setMapType(int type) {
    try {
      map.setMapType(type);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnMapClickListener(final OnMapClickListener listener) {
    try {
      map.setOnMapClickListener(listener == null ? null : new RemoteMapClickStub() {
        @Override
        public void onMapClick(LatLng latLng) {
          listener.onMapClick(latLng);
        }
      });
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void setOnMarkerDragListener(final OnMarkerDragListener listener) {
    try {
      map.setOnMarkerDragListener(listener == null ? null : new RemoteMarkerDragStub() {
        @Override
        public void onMarkerDragStart(Marker marker) {
          listener.onMarkerDragStart(marker);
        }

        @Override
        public void onMarkerDrag(Marker marker) {
          listener.onMarkerDrag(marker);
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
          listener.onMarkerDragEnd(marker);
        }
      });
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
    try {
      map.setOnMyLocationChangeListener(listener == null ? null : new RemoteLocationStub() {
        @Override
        public void onMyLocationChange(Location location) {
          listener.onMyLocationChange(location);
        }
      });
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void setMyLocationEnabled(boolean enabled) {
    try {
      map.setMyLocationEnabled(enabled);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }
}
