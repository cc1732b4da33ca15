// Stand-in for the Play services UI-settings delegate (IUiSettingsDelegate) under the name the
// app's map client uses. The stand-in map draws no controls and has no gestures but the tap, so it
// only keeps the flags.
package app.remote;

import android.os.RemoteException;

public final class RemoteUiSettings {
  boolean zoomControls = true, compass = true, myLocationButton = true, scrollGestures = true,
      zoomGestures = true, tiltGestures = true, rotateGestures = true;

  public void setZoomControlsEnabled(boolean enabled) throws RemoteException {
    zoomControls = enabled;
  }

  public void setCompassEnabled(boolean enabled) throws RemoteException {
    compass = enabled;
  }

  public void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
    myLocationButton = enabled;
  }

  public void setScrollGesturesEnabled(boolean enabled) throws RemoteException {
    scrollGestures = enabled;
  }

  public void setZoomGesturesEnabled(boolean enabled) throws RemoteException {
    zoomGestures = enabled;
  }

  public void setTiltGesturesEnabled(boolean enabled) throws RemoteException {
    tiltGestures = enabled;
  }

  public void setRotateGesturesEnabled(boolean enabled) throws RemoteException {
    rotateGestures = enabled;
  }
}
