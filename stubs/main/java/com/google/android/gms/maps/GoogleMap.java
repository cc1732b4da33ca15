// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not served by
// Maven Central): keeps camera, map type, markers, polylines and listeners of a MapView; it
// draws no tiles. Taps on the MapView come as map clicks at the camera's Web-Mercator position;
// the my-location layer takes its fixes from the GPS provider while enabled.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  public static final int MAP_TYPE_NONE = 0;
  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  public static final int MAP_TYPE_TERRAIN = 3;
  public static final int MAP_TYPE_HYBRID = 4;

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

  private final MapView view;
  private final UiSettings uiSettings = new UiSettings();
  final List<Marker> markers = new ArrayList<>();
  final List<Polyline> polylines = new ArrayList<>();
  private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
  private int mapType = MAP_TYPE_NORMAL;
  private OnMapClickListener clickListener;
  private OnMarkerDragListener dragListener;
  private OnMyLocationChangeListener myLocationListener;
  private boolean myLocationEnabled;
  private Location myLocation;

  private final LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      myLocation = location;
      if (myLocationListener != null) myLocationListener.onMyLocationChange(location);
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

  GoogleMap(MapView view) {
    this.view = view;
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options, view::invalidate);
    markers.add(marker);
    view.invalidate();
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline line = new Polyline(options, () -> {
      polylines.removeIf(p -> p.isRemoved());
      view.invalidate();
    });
    polylines.add(line);
    view.invalidate();
    return line;
  }

  public void moveCamera(CameraUpdate update) {
    camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
    view.invalidate();
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void setMapType(int type) {
    mapType = type;
    view.invalidate();
  }

  public int getMapType() {
    return mapType;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setOnMapClickListener(OnMapClickListener listener) {
    clickListener = listener;
  }

  public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    dragListener = listener;
  }

  public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    myLocationListener = listener;
  }

  public void setMyLocationEnabled(boolean enabled) {
    if (enabled == myLocationEnabled) return;
    myLocationEnabled = enabled;
    LocationManager lm =
        (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    if (enabled) {
      try {
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener,
            Looper.getMainLooper());
      } catch (SecurityException e) {
        throw new SecurityException("my location requires ACCESS_FINE_LOCATION", e);
      }
    } else {
      lm.removeUpdates(locationListener);
    }
  }

  public boolean isMyLocationEnabled() {
    return myLocationEnabled;
  }

  public Location getMyLocation() {
    return myLocation;
  }

  public List<Marker> getMarkers() {
    return markers;
  }

  public List<Polyline> getPolylines() {
    return polylines;
  }

  /** A tap at view pixel (x, y): Web-Mercator from the camera centre, 256 px tiles. */
  void click(float x, float y) {
    if (clickListener == null) return;
    double worldPx = 256 * Math.pow(2, camera.zoom);
    double cx = (camera.target.longitude + 180) / 360 * worldPx;
    double sin = Math.sin(Math.toRadians(camera.target.latitude));
    double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
    double px = cx + (x - view.getWidth() / 2.0);
    double py = cy + (y - view.getHeight() / 2.0);
    double lon = px / worldPx * 360 - 180;
    double n = Math.PI - 2 * Math.PI * py / worldPx;
    double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
    clickListener.onMapClick(new LatLng(lat, lon));
  }

  void stop() {
    if (myLocationEnabled) setMyLocationEnabled(false);
  }

  OnMarkerDragListener getDragListener() {
    return dragListener;
  }
}
