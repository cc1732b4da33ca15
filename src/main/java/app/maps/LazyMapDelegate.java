/*
 * Defers creating the remote map view until a MapDelegateListener is set. Map-ready callbacks that
 * arrive earlier are queued and handed to the MapViewDelegate once it exists; later callbacks go
 * straight to it.
 */
package app.maps;

import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

import app.remote.MapCreator;
import app.remote.RemoteMapView;
import app.errors.RuntimeRemoteException;
import app.services.ServiceUnavailableException;
import app.wrapper.LazyDelegate;
import app.wrapper.MapDelegateListener;
import app.wrapper.ObjectWrapper;

import java.util.ArrayList;
import java.util.List;

/** Creates the remote map view once a listener is set and keeps map callbacks until then. */
final class LazyMapDelegate extends LazyDelegate {
  private final ViewGroup container;
  private final Context context;
  private final GoogleMapOptions options;
  /**
   * Holds callbacks added before the map exists; they are cleared only after they have been
   * replayed.
   */
  private final List pendingCallbacks = new ArrayList();
  protected MapDelegateListener mapDelegate;

  LazyMapDelegate(ViewGroup container, Context context,
                  GoogleMapOptions options) {
    this.container = container;
    this.context = context;
    this.options = options;
  }

  @Override
  protected final void setListener(MapDelegateListener listener) {
    mapDelegate = listener;
    // Setting the listener tries to create the map at once.
    createMapIfReady();
  }

  public final void addMapReadyCallback(OnMapReadyCallback callback) {
    if (getDelegate() != null) {
      ((MapViewDelegate) getDelegate()).setOnMapReady(callback);
      return;
    }

    pendingCallbacks.add(callback);
  }

  public final void createMapIfReady() {
    // Returns early when there is no listener yet or a map was already created, so repeated calls
    // build no second view.
    if (mapDelegate == null || getDelegate() != null) {
      return;
    }

    try {
      MapsInitializer.initialize(context);
      MapCreator mapCreator = MapCreator.getInstance(context, null);
      RemoteMapView mapView = mapCreator.createMapView(ObjectWrapper.wrap(context), options);

      // With no view, the listener is not told and the callbacks stay queued.
      if (mapView == null) {
        return;
      }
      mapDelegate.onDelegateReady(new MapViewDelegate(container, mapView));
      List pendingCallbacks = this.pendingCallbacks;
      OnMapReadyCallback callback;
      for (Object o : pendingCallbacks) {
        callback = (OnMapReadyCallback) o;
        ((MapViewDelegate) getDelegate()).setOnMapReady(callback);
      }

      pendingCallbacks.clear();
    } catch (RemoteException ex) {
      throw new RuntimeRemoteException(ex);
    } catch (ServiceUnavailableException ignored) {

    }
  }
}
