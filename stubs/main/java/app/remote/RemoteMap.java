// Stand-in for the Play services map delegate (IGoogleMapDelegate, the service side of GoogleMap)
// under the name the app's map client uses. It keeps the camera (target and zoom, 2..21), the map
// type, the markers and the click listener, and has its view (RemoteMapView.Surface) draw them. It
// loads and draws no tiles.
package app.remote;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.wrapper.RemoteCameraUpdate;

import java.util.ArrayList;

public final class RemoteMap {
  static final float MIN_ZOOM = 2f;
  static final float MAX_ZOOM = 21f;

  private final RemoteMapView.Surface view;
  final ArrayList<Marker> markers = new ArrayList<Marker>();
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
    zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
    view.invalidate();
  }

  public void moveCamera(RemoteCameraUpdate update) throws RemoteException {
    float newZoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
    moveTo(update.target, newZoom + update.zoomBy);
  }

  public CameraPosition getCameraPosition() throws RemoteException {
    return new CameraPosition(target, zoom);
  }

  public void setMapType(int type) throws RemoteException {
    mapType = type;
    view.invalidate();
  }

  public int getMapType() throws RemoteException {
    return mapType;
  }

  public void setMyLocationEnabled(boolean enabled) throws RemoteException {
    myLocationEnabled = enabled;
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
