// Stand-in for com.google.android.gms.maps.MapView (Google Play services maps, not served by
// Maven Central): shows the view of a stand-in map service view (app.remote.RemoteMapView: plain
// background, polylines, markers, no tiles; taps go to the map's click listener). getMapAsync
// hands the map over on the main looper once onCreate has run.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.errors.RuntimeRemoteException;
import app.remote.MapCreator;
import app.remote.RemoteMap;
import app.remote.RemoteMapReadyStub;
import app.remote.RemoteMapView;
import app.services.ServiceUnavailableException;
import app.wrapper.ObjectWrapper;

public class MapView extends FrameLayout {
  private final GoogleMapOptions options;
  private RemoteMapView remoteView;
  private final ArrayList<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    options = GoogleMapOptions.createFromAttributes(context, attrs);
  }

  public void onCreate(Bundle savedInstanceState) {
    if (remoteView != null) return;
    try {
      remoteView = MapCreator.getInstance(getContext(), null)
          .createMapView(ObjectWrapper.wrap(getContext()), options);
      remoteView.onCreate(savedInstanceState);
      removeAllViews();
      addView((View) ObjectWrapper.unwrap(remoteView.getView()));
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    } catch (ServiceUnavailableException e) {
      remoteView = null;
      return;
    }
    for (OnMapReadyCallback callback : pending) getMapAsync(callback);
    pending.clear();
  }

  /**
   * No main-thread check here; the library's getMapAsync throws IllegalStateException when called
   * off the main thread.
   */
  public void getMapAsync(final OnMapReadyCallback callback) {
    if (remoteView == null) {
      pending.add(callback);
      return;
    }
    try {
      remoteView.getMapAsync(new RemoteMapReadyStub() {
        @Override
        public void onMapReady(RemoteMap map) {
          callback.onMapReady(new GoogleMap(map));
        }
      });
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void onResume() {
    try {
      if (remoteView != null) remoteView.onResume();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void onPause() {
    try {
      if (remoteView != null) remoteView.onPause();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void onDestroy() {
    try {
      if (remoteView != null) remoteView.onDestroy();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  public void onLowMemory() {
    try {
      if (remoteView != null) remoteView.onLowMemory();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }
}
