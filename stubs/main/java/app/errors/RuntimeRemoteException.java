// Stand-in for com.google.android.gms.maps.model.RuntimeRemoteException (Play services maps) under
// the name the app's map client uses: an unchecked wrapper of a RemoteException.
package app.errors;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
  public RuntimeRemoteException(RemoteException e) {
    super(e);
  }
}
