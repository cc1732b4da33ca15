// Stand-in for the Play services UI-settings delegate (IUiSettingsDelegate) under the name the
// app's map client uses. The stand-in map draws no controls and has no gestures but the tap, so the
// switches change nothing.
package app.remote;

import android.os.RemoteException;

public final class RemoteUiSettings {
  public void setZoomControlsEnabled(boolean enabled) throws RemoteException {
  }

  public void setCompassEnabled(boolean enabled) throws RemoteException {
  }

  public void setMyLocationButtonEnabled(boolean enabled) throws RemoteException {
  }

  public void setScrollGesturesEnabled(boolean enabled) throws RemoteException {
  }

  public void setZoomGesturesEnabled(boolean enabled) throws RemoteException {
  }

  public void setTiltGesturesEnabled(boolean enabled) throws RemoteException {
  }

  public void setRotateGesturesEnabled(boolean enabled) throws RemoteException {
  }
}
