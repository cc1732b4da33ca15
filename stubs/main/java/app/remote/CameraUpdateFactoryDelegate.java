// Stand-in for the Play services camera-update factory delegate (ICameraUpdateFactoryDelegate)
// under the name the app's map client uses: builds the camera moves the stand-in map applies.
package app.remote;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import app.wrapper.RemoteCameraUpdate;

public final class CameraUpdateFactoryDelegate {
  public RemoteCameraUpdate newLatLng(LatLng latLng) throws RemoteException {
    return new RemoteCameraUpdate(latLng, Float.NaN, 0f);
  }

  public RemoteCameraUpdate newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
    return new RemoteCameraUpdate(latLng, zoom, 0f);
  }

  public RemoteCameraUpdate zoomIn() throws RemoteException {
    return new RemoteCameraUpdate(null, Float.NaN, 1f);
  }

  public RemoteCameraUpdate zoomOut() throws RemoteException {
    return new RemoteCameraUpdate(null, Float.NaN, -1f);
  }

  public RemoteCameraUpdate zoomTo(float zoom) throws RemoteException {
    return new RemoteCameraUpdate(null, zoom, 0f);
  }
}
