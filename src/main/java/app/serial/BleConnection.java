/*
 * Bridges a connection.ConnectionCallbacks client to a LegacyBleSppConnection transport, and keeps
 * an integer state that gates writes and incoming text. connect() records the config and runs
 * tryConnect. tryConnect either starts the transport or asks a BluetoothEnableTask to turn the
 * adapter on, and the answer comes back through onResult. The transport reports through
 * onConnected, onDisconnecting, onDisconnected and onText, which forward to the BluetoothListener.
 * After a disconnect the class tries to reconnect while connectRequested is still set, and
 * restarts the adapter first when the status is -1.
 */
package app.serial;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;
import bluetooth.BluetoothCallback;
import bluetooth.BluetoothEnableTask;
import bluetooth.BluetoothRestartTask;
import app.log.Logger;

public class BleConnection implements connection.ConnectionCallbacks, ConnectionListener, BluetoothCallback {

	BluetoothEnableTask connectTask;
	BluetoothRestartTask disconnectTask;
	boolean flashMode;
	/**
	 * Set by connect and cleared by disconnect and release; tryConnect and onConnected both check
	 * it, so a link that comes up after the caller gave up is closed again.
	 */
	boolean connectRequested = false;

	final Context context;
	final LegacyBleSppConnection transport;

	// 16 connecting, 32 connected, 64 disconnecting, 128 disconnected
	protected int state = 128;
	connection.BluetoothConfig deviceProvider;

	protected final connection.BluetoothListener listener;

	public BleConnection(Context context, connection.BluetoothListener listener) {
		this.context = context;
		this.listener = listener;
        flashMode = false;
		transport = new LegacyBleSppConnection(context, this);
	}

	@Override
	public void disconnect() {
		connectRequested = false;
		transport.disconnect(11);
	}

	@Override
	public void onDisconnected(int status) {
        Logger.warn((flashMode ? "FLASH: " : "") + "BTLECon - onDisconnected " + status);
		state = 128;
		// A status of -1 restarts the adapter and reconnects later through onResult; any other
		// status reconnects at once, and tryConnect returns without effect if connectRequested is
		// false.
		if (status == -1) {
			disconnectTask = new BluetoothRestartTask(this);
			disconnectTask.execute();
		} else {
			tryConnect();
		}
	}

	@Override
	public void onConnected() {
        Logger.warn((flashMode ? "FLASH: " : "") + "BTLECon - onConnected");
		state = 32;
		// disconnect may have been called while the link was still being set up, so the new link
		// is closed instead of announced.
		if (!connectRequested) {
			transport.disconnect(10);
		} else {
			if (listener != null)
				listener.onConnected();
		}
	}

	@Override
	public void setProtocol(int speedMs) {
		throw new IllegalStateException("unavailable");
	}

	@Override
	public boolean write(byte[] data) {
		if (state != 32)
			return false;

		transport.send(data);
		return true;
	}

	@Override
	public void onError(int value) {
		if (listener != null)
			listener.onStatus(value);
	}

	@Override
	public void release() {
		if (connectTask != null) {
			connectTask.cancel(true);
		}

		if (disconnectTask != null) {
			disconnectTask.cancel(true);
		}

		connectRequested = false;
		transport.disconnect(12);
		transport.shutdown();
	}

	@Override
	public void onDisconnecting() {
        Logger.warn((flashMode ? "FLASH: " : "") + "BTLECon - onDisconnecting");
		// Only a drop from the connected state (32) counts as lost; a failure while still
		// connecting (16) is not reported to the listener.
		boolean connected = state == 32;
		state = 64;
		if (connected && listener != null)
			listener.onConnectionLost();
	}

	@Override
	public void onResult(boolean accepted) {
		if (accepted)
			tryConnect();

		connectTask = null;
		disconnectTask = null;
	}

	@Override
	public void connect(connection.BluetoothConfig config) {
		connectRequested = true;
		deviceProvider = config;
		tryConnect();
	}

	@Override
	public void onText(char[] data) {
		if (this.state != 128 && this.state != 64) {
			if (listener != null)
				listener.onReceive(data);
		}
	}

	@Override
	public boolean writeByte(int b) {
		if (state != 32)
			return false;

		transport.send(new byte[]{(byte) b});
		return true;
	}

	@Override
	public void setTimeout(int timeout) {}

	void tryConnect() {
		if (!connectRequested)
			return;
		// Connecting starts only from the disconnected state, so a repeated call while connecting
		// or connected does nothing.
		if (state != 128)
			return;

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}

		if (deviceProvider.isSuspended()) {
			return;
		}

		if (adapter.getState() == BluetoothAdapter.STATE_ON) {
			ElmDeviceRegistry.DeviceInfo dev = app.serial.ElmDeviceRegistry.loadLastDevice(context);
			if (dev == null) {
                Log.e("test", "no known BLE device");
				return;
			}
			// The connection goes ahead only when the last stored device has the same address as
			// the config; otherwise the method returns with the state still 128.
			if (!dev.address.contentEquals(deviceProvider.getAddress())) {
                Log.e("test", "stored mac != stored ble");
			    return;
            }

			state = 16;
			transport.startConnect(ElmDeviceRegistry.loadLastDevice(context));
		} else {
			connectTask = new BluetoothEnableTask(this);
			connectTask.execute();
		}
	}

}
