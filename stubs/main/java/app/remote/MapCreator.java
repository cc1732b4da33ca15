// Stand-in for the Play services maps creator (ICreator, reached through the Play services APK)
// under the name the app's map client uses. Here the map "service" runs in this process: it makes
// the stand-in map views and camera-update factories.
package app.remote;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import app.services.ServiceUnavailableException;
import app.wrapper.ObjectWrapper;

public final class MapCreator {
  private static MapCreator instance;

  private MapCreator() {
  }

  /** preferredRenderer is not used: the stand-in has one renderer. */
  public static synchronized MapCreator getInstance(Context context, Object preferredRenderer)
      throws ServiceUnavailableException {
    if (context == null) throw new ServiceUnavailableException();
    if (instance == null) instance = new MapCreator();
    return instance;
  }

  public RemoteMapView createMapView(ObjectWrapper context, GoogleMapOptions options)
      throws RemoteException {
    return new RemoteMapView((Context) ObjectWrapper.unwrap(context), options);
  }

  public CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() throws RemoteException {
    return new CameraUpdateFactoryDelegate();
  }
}
