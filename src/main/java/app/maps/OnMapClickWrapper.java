package app.maps;

import com.google.android.gms.maps.model.LatLng;

import app.remote.RemoteMapClickStub;

/**
 * Passes each clicked LatLng from the remote stub to the listener; the MapController argument is
 * not kept.
 */
final class OnMapClickWrapper extends RemoteMapClickStub {

  final MapController.OnMapClickListener callback;

  OnMapClickWrapper(MapController googleMap,
                    MapController.OnMapClickListener callback) {
    this.callback = callback;
  }

  @Override
  public final void onMapClick(LatLng latLng) {
    callback.onMapClick(latLng);
  }
}
