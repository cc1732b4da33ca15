package app.maps;

import app.remote.RemoteMap;
import app.remote.RemoteMapReadyStub;

/**
 * Wraps each RemoteMap from the remote stub in a new MapController for the callback; the
 * MapViewDelegate argument is not kept.
 */
final class OnMapReadyWrapper extends RemoteMapReadyStub {

  final OnMapReadyCallback callback;

  OnMapReadyWrapper(MapViewDelegate mapViewDelegate,
                    OnMapReadyCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onMapReady(RemoteMap map) {
    MapController googleMap = new MapController(map);
    callback.onMapReady(googleMap);
  }
}
