// Stand-in for the Play services maps callback stub (zzaq / IOnMapReadyCallback.Stub) under the
// name the app's map client uses: told by the stand-in map view once its map is ready.
package app.remote;

public abstract class RemoteMapReadyStub {
  public abstract void onMapReady(RemoteMap map);
}
