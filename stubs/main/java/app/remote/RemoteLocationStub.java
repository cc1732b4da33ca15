// Stand-in for the Play services my-location callback stub (IOnMyLocationChangeListener.Stub):
// told each GPS fix while the stand-in map's my-location layer is on.
package app.remote;

import android.location.Location;

public abstract class RemoteLocationStub {
  public abstract void onMyLocationChange(Location location);
}
