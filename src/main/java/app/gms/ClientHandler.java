/*
 * Runs connection events for a ServiceClient on the given looper, switching on the message code.
 * Each message carries in arg1 the connection sequence it was sent under. Codes 1, 2 and 7 carry a
 * CallbackProxy in obj, which is either dispatched or failed and unregistered. Codes 3, 4 and 5
 * report a failure through both the client's failure listener and notifyConnectionFailed, and code
 * 6 handles a suspension.
 */
package app.gms;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import binder.SafeHandler;
import connection.ConnectionResult;

final class ClientHandler extends SafeHandler {

	final ServiceClient client;

	public ClientHandler(ServiceClient client, Looper looper) {
		super(looper);
		this.client = client;
	}

	/**
	 * Used for a proxy that will never be delivered: it gets onFailure and then leaves the
	 * client's proxy collection.
	 */
	private static final void cleanUp(Message message) {
		CallbackProxy callbackProxy = (CallbackProxy) message.obj;
		callbackProxy.onFailure();
		callbackProxy.unregister();
	}

	private static final boolean isRetryMessage(Message message) {
		return message.what == 2 || message.what == 1 || message.what == 7;
	}

	@Override
	public final void handleMessage(Message message) {
		// A sequence mismatch means the message belongs to an earlier connection attempt. It is
		// dropped, and any proxy it carries is failed.
		if (client.connectionSequence.get() != message.arg1) {
			if (isRetryMessage(message))
				cleanUp(message);
			return;
		}
		if ((message.what == 1 || message.what == 7
				|| (message.what == 4 && !client.isRetryAllowed()) || message.what == 5)
				&& !client.isConnecting()) {
			cleanUp(message);
			return;
		}
		if (message.what == 4) {
			ServiceClient.setConnectionResult(client, new ConnectionResult(
					message.arg2));
			if ((ServiceClient.needsFallback(client))
					&& !ServiceClient.isFallbackAvailable(client)) {
				ServiceClient.setState(client, 3, null);
				return;
			}
			// When no result is stored, a ConnectionResult built from 8 is reported instead.
			ConnectionResult connectionResult = ServiceClient
					.getConnectionResult(client) != null ? ServiceClient
					.getConnectionResult(client) : new ConnectionResult(8);
			client.connectionFailedListener
					.onConnectionFailed(connectionResult);
			client.notifyConnectionFailed(connectionResult);
			return;
		}

		if (message.what == 5) {
			ConnectionResult connectionResult = ServiceClient
					.getConnectionResult(client) != null ? ServiceClient
					.getConnectionResult(client) : new ConnectionResult(8);
			client.connectionFailedListener
					.onConnectionFailed(connectionResult);
			client.notifyConnectionFailed(connectionResult);
			return;
		}
		if (message.what == 3) {
			Object obj = message.obj;
			PendingIntent pendingIntent = null;
			// obj becomes the resolution PendingIntent only when it is one; anything else gives a
			// result without one.
			if ((obj instanceof PendingIntent))
				pendingIntent = (PendingIntent) message.obj;
			ConnectionResult connectionResult = new ConnectionResult(
					message.arg2, pendingIntent);
			client.connectionFailedListener
					.onConnectionFailed(connectionResult);
			client.notifyConnectionFailed(connectionResult);
			return;
		}
		if (message.what == 6) {
			ServiceClient.setState(client, 5, null);
			if (ServiceClient.getCallbacks(client) != null)
				ServiceClient.getCallbacks(client).onConnectionSuspended(
						message.arg2);
			client.handleResultCode(message.arg2);
			ServiceClient.setStateWithRetry(client, 5, 1, null);
			return;
		}

		if (message.what == 2 && !client.isConnected()) {
			cleanUp(message);
			return;
		}
		if (isRetryMessage(message)) {
			((CallbackProxy) message.obj).dispatch();
			return;
		} else {
			Log.wtf("GmsClient",
					(new StringBuilder(45)).append(
							"Don't know how to handle message: ").append(
							message.what).toString(), new Exception());
			return;
		}

	}

}
