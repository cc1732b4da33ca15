package app.maps;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import app.gms.Checks;

import app.remote.BundleCopier;
import app.remote.RemoteMapView;
import app.errors.RuntimeRemoteException;
import app.wrapper.MapViewHandle;
import app.wrapper.ObjectWrapper;

/**
 * Forwards the lifecycle calls to a {@link RemoteMapView} and shows its view in the container.
 */
final class MapViewDelegate implements MapViewHandle {
	
  private final ViewGroup container;
  private final RemoteMapView remoteView;
  /**
   * view is null until onCreate has run.
   */
  private View view;

  /**
   * @param container Container which will show the map view.
   * @param mapView RemoteMapView implemented to show map.
   */
  public MapViewDelegate(ViewGroup container, RemoteMapView mapView) {
    // Both arguments are required at construction.
    this.remoteView = Checks.checkNotNull(mapView);
    this.container = Checks.checkNotNull(container);
  }

  /**
   * Registers a callback that is triggered once the map is ready.
   *
   * @param callback An implementation of {@link OnMapReadyCallback}.
   */
  public final void setOnMapReady(OnMapReadyCallback callback) {
    try {
      // Each call registers a new wrapper, and repeated callbacks are not merged.
      remoteView.getMapAsync(new OnMapReadyWrapper(this, callback));
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onDestroy() {
    try {
      remoteView.onDestroy();
    } catch (RemoteException ex) {
      // Every lifecycle call below rethrows RemoteException as RuntimeRemoteException.
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onPause() {
    try {
      remoteView.onPause();
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onResume() {
    try {
      remoteView.onResume();
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    try {
      // the remote view works on a copy, the result is copied back
      Bundle bundleForRemote = new Bundle();
      BundleCopier.copy(outState, bundleForRemote);

      remoteView.onSaveInstanceState(bundleForRemote);

      BundleCopier.copy(bundleForRemote, outState);
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onStart() {
    try {
      remoteView.onStart();
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onStop() {
    try {
      remoteView.onStop();
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    try {
      // the remote view works on a copy, the result is copied back
      Bundle bundleForRemote = new Bundle();
      BundleCopier.copy(savedInstanceState, bundleForRemote);

      remoteView.onCreate(bundleForRemote);

      BundleCopier.copy(bundleForRemote, savedInstanceState);

      // The remote view replaces whatever the container held, so a repeated onCreate leaves a
      // single map view.
      view = (View) ObjectWrapper.unwrap(remoteView.getView());
      container.removeAllViews();
      container.addView(view);

    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }

  @Override
  public final void onLowMemory() {
    try {
      remoteView.onLowMemory();
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    }
  }
  
}
