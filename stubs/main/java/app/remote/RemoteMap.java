// Stand-in for the Play services map delegate (IGoogleMapDelegate, the service side of GoogleMap)
// under the name the app's map client uses. It keeps the camera (target and zoom, 2..21), the map
// type, the markers, the polylines and the listeners, and has its view (RemoteMapView.Surface) draw
// them. It loads and draws no tiles. The my-location layer takes its fixes from the GPS provider.
package app.remote;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.wrapper.RemoteCameraUpdate;

import java.util.ArrayList;

public final class RemoteMap {
  static final float MIN_ZOOM = 2f;
  static final float MAX_ZOOM = 21f;

  private final RemoteMapView.Surface view;
  final ArrayList<Marker> markers = new ArrayList<Marker>();
  final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
  private final RemoteUiSettings uiSettings = new RemoteUiSettings();
  private final Runnable redraw = new Runnable() {
    @Override
    public void run() {
      view.invalidate();
    }
  };
  LatLng target = new LatLng(0, 0);
  float zoom = MIN_ZOOM;
  int mapType;
  boolean myLocationEnabled;
  RemoteMapClickStub clickListener;
  RemoteMarkerDragStub dragListener;
  RemoteLocationStub locationListener;
  private final LocationListener gpsListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      if (locationListener != null) locationListener.onMyLocationChange(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };

  RemoteMap(RemoteMapView.Surface view, int mapType) {
    this.view = view;
    this.mapType = mapType;
  }

  RemoteProjection projection() {
    return new RemoteProjection(target, zoom, view.getWidth(), view.getHeight(),
        view.getResources().getDisplayMetrics().density);
  }

  void moveTo(LatLng newTarget, float newZoom) {
    if (newTarget != null) target = newTarget;
    // These bounds hold for every map type and place. The real map's zoom limits depend on the map
    // type and the area shown.
    zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
    view.invalidate();
  }

  public void moveCamera(RemoteCameraUpdate update) throws RemoteException {
    float newZoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
    moveTo(update.target, newZoom + update.zoomBy);
  }

  public CameraPosition getCameraPosition() throws RemoteException {
    // The position is built from the zoom alone. The real GoogleMap's camera position also gives
    // the target, tilt and bearing.
    return new CameraPosition(zoom);
  }

  public void setMapType(int type) throws RemoteException {
    mapType = type;
    view.invalidate();
  }

  /** Needs the location permission to turn on, as the original does. */
  public void setMyLocationEnabled(boolean enabled) throws RemoteException {
    if (enabled == myLocationEnabled) return;
    myLocationEnabled = enabled;
    LocationManager manager =
        (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    if (enabled) {
      // Updates are asked for with no minimum time or distance. The real my-location layer by
      // default takes its fixes from the fused location provider rather than GPS alone.
      manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener,
          Looper.getMainLooper());
    } else {
      manager.removeUpdates(gpsListener);
    }
  }

  public void setOnMyLocationChangeListener(RemoteLocationStub listener) throws RemoteException {
    locationListener = listener;
  }

  public void setOnMarkerDragListener(RemoteMarkerDragStub listener) throws RemoteException {
    dragListener = listener;
  }

  public Polyline addPolyline(PolylineOptions options) throws RemoteException {
    Polyline line = new Polyline(options, new Runnable() {
      @Override
      public void run() {
        for (int i = polylines.size() - 1; i >= 0; i--) {
          if (polylines.get(i).isRemoved()) polylines.remove(i);
        }
        view.invalidate();
      }
    });
    polylines.add(line);
    view.invalidate();
    return line;
  }

  public RemoteProjection getProjection() throws RemoteException {
    return projection();
  }

  public RemoteUiSettings getUiSettings() throws RemoteException {
    return uiSettings;
  }

  public Marker addMarker(MarkerOptions options) throws RemoteException {
    Marker marker = new Marker(options, redraw);
    markers.add(marker);
    view.invalidate();
    return marker;
  }

  public void setOnMapClickListener(RemoteMapClickStub listener) throws RemoteException {
    clickListener = listener;
  }
}
