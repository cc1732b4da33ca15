// Stand-in for the Play services map-view delegate (IMapViewDelegate) under the name the app's map
// client uses. Its view (Surface) shows a plain background in the map type's colour, no tiles, and
// the polylines and markers where the Web-Mercator projection of the camera puts them; a tap is
// handed to the map's click listener, and a draggable marker follows the finger. getMapAsync hands
// the map over on the main thread.
package app.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import app.wrapper.ObjectWrapper;

public final class RemoteMapView {
  private static final String KEY_LAT = "map_camera_lat";
  private static final String KEY_LNG = "map_camera_lng";
  private static final String KEY_ZOOM = "map_camera_zoom";

  private final Surface surface;
  private final RemoteMap map;
  private final Handler handler = new Handler(Looper.getMainLooper());

  RemoteMapView(Context context, GoogleMapOptions options) {
    surface = new Surface(context);
    map = new RemoteMap(surface, options == null ? 1 : options.getMapType());
    surface.map = map;
  }

  public void onCreate(Bundle savedInstanceState) throws RemoteException {
    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
      map.moveTo(new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG)),
          savedInstanceState.getFloat(KEY_ZOOM));
    }
  }

  public void onSaveInstanceState(Bundle outState) throws RemoteException {
    outState.putDouble(KEY_LAT, map.target.latitude);
    outState.putDouble(KEY_LNG, map.target.longitude);
    outState.putFloat(KEY_ZOOM, map.zoom);
  }

  // There are no tiles to load, so the other lifecycle steps have nothing to start or stop.
  public void onStart() throws RemoteException {
  }

  public void onResume() throws RemoteException {
  }

  public void onPause() throws RemoteException {
  }

  public void onStop() throws RemoteException {
  }

  public void onDestroy() throws RemoteException {
    handler.removeCallbacksAndMessages(null);
    map.setMyLocationEnabled(false);
  }

  public void onLowMemory() throws RemoteException {
  }

  public ObjectWrapper getView() throws RemoteException {
    return ObjectWrapper.wrap(surface);
  }

  public void getMapAsync(final RemoteMapReadyStub callback) throws RemoteException {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onMapReady(map);
      }
    });
  }

  /** The map's view: background, markers, taps. */
  static final class Surface extends View {
    RemoteMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY;
    private Marker dragged;

    Surface(Context context) {
      super(context);
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    static int backgroundColor(int mapType) {
      switch (mapType) {
        case 0: return Color.BLACK;              // none
        case 2: return Color.rgb(46, 58, 46);    // satellite
        case 3: return Color.rgb(220, 226, 205); // terrain
        case 4: return Color.rgb(60, 72, 60);    // hybrid
        default: return Color.rgb(236, 233, 226); // normal
      }
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // No my-location dot is drawn, even when that layer is on, unlike the real map.
      canvas.drawColor(backgroundColor(map.mapType));
      RemoteProjection projection = map.projection();
      paint.setStyle(Paint.Style.STROKE);
      for (Polyline line : map.polylines) {
        paint.setColor(line.getColor());
        paint.setStrokeWidth(line.getWidth());
        Point last = null;
        for (LatLng point : line.getPoints()) {
          Point p = projection.toPoint(point);
          if (last != null) canvas.drawLine(last.x, last.y, p.x, p.y, paint);
          last = p;
        }
      }
      paint.setStyle(Paint.Style.FILL);
      for (Marker marker : map.markers) {
        if (!marker.isVisible() || marker.getPosition() == null) continue;
        Point p = projection.toPoint(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        // A marker with no icon is drawn as a red dot centred on its position, and its anchor is
        // ignored. The real default marker is a red pin whose tip marks the spot.
        if (icon == null) {
          paint.setColor(Color.RED);
          canvas.drawCircle(p.x, p.y, 8 * getResources().getDisplayMetrics().density, paint);
        } else {
          canvas.drawBitmap(icon, p.x - marker.getAnchorU() * icon.getWidth(),
              p.y - marker.getAnchorV() * icon.getHeight(), null);
        }
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          // A drag starts at once on touch-down. The real map starts a drag only after a long
          // press.
          dragged = markerAt((int) downX, (int) downY);
          if (dragged != null && map.dragListener != null) map.dragListener.onMarkerDragStart(dragged);
          return true;
        // Without a picked-up marker a move does nothing, so the map never pans or zooms under the
        // finger, unlike the real one.
        case MotionEvent.ACTION_MOVE:
          if (dragged != null) {
            dragged.setPosition(map.projection().toLatLng((int) event.getX(), (int) event.getY()));
            if (map.dragListener != null) map.dragListener.onMarkerDrag(dragged);
          }
          return true;
        case MotionEvent.ACTION_UP:
          if (dragged != null) {
            if (map.dragListener != null) map.dragListener.onMarkerDragEnd(dragged);
            dragged = null;
          } else if (map.clickListener != null
              && Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
            // A tap on a marker that isn't draggable also reaches the map click listener. The real
            // map gives marker taps to the marker-click listener instead.
            map.clickListener.onMapClick(map.projection().toLatLng((int) event.getX(), (int) event.getY()));
          }
          return true;
        default:
          return true;
      }
    }

    /** The topmost visible draggable marker whose image covers (x, y), or null. */
    private Marker markerAt(int x, int y) {
      RemoteProjection projection = map.projection();
      float radius = 16 * getResources().getDisplayMetrics().density;
      for (int i = map.markers.size() - 1; i >= 0; i--) {
        Marker marker = map.markers.get(i);
        if (!marker.isDraggable() || !marker.isVisible() || marker.getPosition() == null) continue;
        Point p = projection.toPoint(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float w = icon == null ? 2 * radius : icon.getWidth(), h = icon == null ? 2 * radius : icon.getHeight();
        float left = icon == null ? p.x - radius : p.x - marker.getAnchorU() * w;
        float top = icon == null ? p.y - radius : p.y - marker.getAnchorV() * h;
        if (x >= left && x <= left + w && y >= top && y <= top + h) return marker;
      }
      return null;
    }
  }
}
