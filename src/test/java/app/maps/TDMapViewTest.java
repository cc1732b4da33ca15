package app.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.overlay.DashPainter;
import app.ui.DisplayInfo;

/** The drive screen's map (TDMapView on app.maps): ready callback, centring, zoom steps, taps. */
@RunWith(RobolectricTestRunner.class)
public class TDMapViewTest {

  private TDMapView openMap(Activity activity) {
    new DashPainter(activity, activity); // the marker icons, as the drive screen makes them first
    TDMapView map = new TDMapView(activity, null);
    activity.setContentView(map);
    map.onCreate(null);
    map.onStart();
    map.onResume();
    return map;
  }

  @Test
  public void readyMapCentresZoomsAndForwardsTaps() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TDMapView map = openMap(activity);
    final MapController[] ready = new MapController[1];
    map.addMapWhenReady(m -> ready[0] = m);
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull("onMapReady reached the queued callback", ready[0]);
    int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
    assertTrue(cx > 0 && cy > 0);
    assertNotNull(map.getF1());
    assertEquals(15, map.getZoomLevel());

    LatLng start = new LatLng(48.137, 11.575);
    map.centerOn(start);
    assertEquals(new Point(cx, cy), map.toPoint(start));

    // A route point east of the start lies right of the centre by its Mercator distance.
    LatLng east = new LatLng(48.137, 11.585);
    double worldPx = 256 * activity.getResources().getDisplayMetrics().density * Math.pow(2, 15);
    int expectedDx = (int) Math.round(0.010 / 360 * worldPx);
    Point p = map.toPoint(east);
    assertEquals(cx + expectedDx, p.x);
    assertEquals(cy, p.y);

    map.zoomInStep();
    assertEquals(16, map.getZoomLevel());
    assertEquals(cx + 2 * expectedDx, map.toPoint(east).x, 1);

    // The fixed point ends up 15% of the short side above the centre.
    map.setFpos(() -> start);
    map.centerOnFposOffset();
    assertEquals(cy - (int) (DisplayInfo.getShortSide() * 0.15), map.toPoint(start).y, 1);

    // A tap on the map reaches the listener at the tapped position.
    map.centerOn(start);
    final LatLng[] tapped = new LatLng[1];
    map.setClickListener(latLng -> tapped[0] = latLng);
    View surface = map.getChildAt(0);
    long now = SystemClock.uptimeMillis();
    surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, cy, 0));
    surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, cy, 0));
    assertNotNull(tapped[0]);
    assertEquals(11.580, tapped[0].longitude, 0.0001);
    assertEquals(start.latitude, tapped[0].latitude, 0.0001);
  }
}
