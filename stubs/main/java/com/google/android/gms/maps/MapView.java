// Stand-in for com.google.android.gms.maps.MapView (Google Play services maps, not served by
// Maven Central): a plain view that holds a GoogleMap. It draws no tiles, only a dark background;
// a tap goes to the map's click listener. getMapAsync hands the map over on the main looper once
// onCreate has run.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private GoogleMap map;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.rgb(0x20, 0x30, 0x20));
  }

  public void onCreate(Bundle savedInstanceState) {
    if (map == null) map = new GoogleMap(this);
  }

  public void getMapAsync(final OnMapReadyCallback callback) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (map != null) callback.onMapReady(map);
      }
    });
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (map != null) map.stop();
  }

  public void onLowMemory() {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (map != null && event.getAction() == MotionEvent.ACTION_UP) {
      map.click(event.getX(), event.getY());
      return true;
    }
    return map != null;
  }
}
