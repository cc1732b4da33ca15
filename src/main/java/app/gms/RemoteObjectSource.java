/*
 * Binder interface that exposes a RemoteObject together with an integer code.
 */
package app.gms;

import android.os.IInterface;

import remote.RemoteObject;

public interface RemoteObjectSource extends IInterface {
	RemoteObject getRemoteObject();

	int getCode();
}
