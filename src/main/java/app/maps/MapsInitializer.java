package app.maps;

import android.content.Context;
import android.os.RemoteException;

import app.errors.RuntimeRemoteException;
import app.gms.Checks;
import app.remote.MapCreator;
import app.services.ServiceUnavailableException;

/**
 * Connects the static map factories ({@link CameraUpdateFactory}) to the map service. Must run
 * before a factory is used; later calls do nothing.
 */
public final class MapsInitializer {
  private static boolean initialized = false;

  private MapsInitializer() {
  }

  public static synchronized void initialize(Context context) throws ServiceUnavailableException {
    Checks.checkNotNull(context, "Context is null");
    if (initialized) {
      return;
    }
    MapCreator creator = MapCreator.getInstance(context, null);
    try {
      CameraUpdateFactory.setFactory(creator.newCameraUpdateFactoryDelegate());
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
    initialized = true;
  }
}
