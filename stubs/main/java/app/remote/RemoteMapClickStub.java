// Stand-in for the Play services maps click callback stub (IOnMapClickListener.Stub) under the
// name the app's map client uses: told where on the stand-in map a tap landed.
package app.remote;

import com.google.android.gms.maps.model.LatLng;

public abstract class RemoteMapClickStub {
  public abstract void onMapClick(LatLng latLng);
}
