/*
 * Adapts a listeners.ClientFailureListener to ServiceClient.ConnectionFailedListener, handing each
 * ConnectionResult to the wrapped listener unchanged.
 */
package app.gms;

import connection.ConnectionResult;
import listeners.ClientFailureListener;

final class ConnectionFailedForwarder implements ServiceClient.ConnectionFailedListener {

	final ClientFailureListener delegate;

    ConnectionFailedForwarder(ClientFailureListener clientFailureListener) {
        delegate = clientFailureListener;
    }

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult)
    {
        delegate.onConnectionFailed(connectionResult);
    }
}
