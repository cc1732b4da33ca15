/*
 * Passes connectivity broadcasts on to Android Handlers. Each registered handler receives an empty
 * message with its own what code whenever CONNECTIVITY_ACTION arrives. startListening registers
 * the receiver once on a context, and stopListening unregisters it again.
 */
package com.valdatia.commons.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for connectivity changes and passes each one on as a message to the registered
 * handlers.
 */
public class NetworkConnectivityListener {

	/**
	 * One what code per handler; registering the same handler again replaces its code.
	 */
	private final Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();
	private Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's content is not read, so every broadcast reaches every handler.
			for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
				entry.getKey().sendEmptyMessage(entry.getValue());
			}
		}
	};

	public void registerHandler(Handler handler, int what) {
		handlers.put(handler, what);
	}

	public synchronized void startListening(Context context) {
		// A non-null context marks the receiver as registered, so a repeated start is ignored and
		// stop only unregisters after a start.
		if (this.context == null) {
			this.context = context;
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void stopListening() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
