/*
 * Adapts a listeners.ClientCallbacks to ServiceClient.ConnectionCallbacks by passing connected
 * bundles and suspension causes straight to the wrapped object.
 */
package app.gms;

import android.os.Bundle;

import listeners.ClientCallbacks;

final class ConnectionCallbacksForwarder implements ServiceClient.ConnectionCallbacks {

    final ClientCallbacks delegate;

    ConnectionCallbacksForwarder(ClientCallbacks clientCallbacks) {
        delegate = clientCallbacks;
    }

	@Override
	public final void onConnectionSuspended(int cause)
    {
        delegate.onConnectionSuspended(cause);
    }

    @Override
    public final void onConnected(Bundle bundle)
    {
        delegate.onConnected(bundle);
    }
}
