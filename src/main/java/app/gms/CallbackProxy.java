/*
 * Holds one payload for a ServiceClient. dispatch hands it to the subclass's deliverTo and then
 * removes the proxy from the client's proxy collection; onFailure is left for callers that abandon
 * the proxy.
 */
package app.gms;

import android.util.Log;

public abstract class CallbackProxy {
	private boolean consumed;
	private Object payload;

	final ServiceClient client;

	public CallbackProxy(ServiceClient client, Object payload) {
		this.client = client;
		this.payload = payload;
		consumed = false;
	}

	protected abstract void deliverTo(Object obj);

	protected abstract void onFailure();

	public final void dispatch() {
		Object obj;
		synchronized (this) {
			obj = payload;
			if (consumed) {
				Log.w("GmsClient", "Callback proxy " + toString()
						+ " being reused. This is not safe.");
			}
		}
		// A payload nulled by clearPayload is not delivered, but the proxy is still marked
		// consumed and unregistered.
		if (obj != null) {
			deliverTo(obj);
		}
		synchronized (this) {
			consumed = true;
		}
		unregister();
	}

	public final void clearPayload() {
		synchronized (this) {
			payload = null;
		}
	}

	public final void unregister() {
		clearPayload();
		synchronized (ServiceClient.getCallbackProxies(client)) {
			ServiceClient.getCallbackProxies(client).remove(this);
		}
	}
}
