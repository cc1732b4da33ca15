/*
 * Drives a BleSppConnection for a connection.ConnectionCallbacks client, using the same connect
 * and reconnect state machine as BleConnection. It adds a ConnectionWriter watchdog and an
 * optional keep-alive timer. onConnected starts the watchdog and schedules a keep-alive, each
 * ordinary incoming text resets the watchdog and schedules another, and onDisconnecting stops
 * both. onText also filters out dongle control replies before passing data to the
 * BluetoothListener, and setProtocol sends the dongle a two-digit timing command.
 */
package app.serial;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import app.log.Logger;
import bluetooth.BluetoothCallback;
import bluetooth.BluetoothEnableTask;
import bluetooth.BluetoothRestartTask;

public class ConnectionManager implements connection.ConnectionCallbacks, ConnectionListener, connection.ConnectionWriter.Listener, BluetoothCallback {

	static final byte[] commandBytes = new byte[]{0x43, 0x52, 0x45, 0x44, 0x53,
			0xd}; // "CREDS\r"
	BluetoothEnableTask connectTask;
	BluetoothRestartTask disconnectTask;
	boolean flashMode = false;
	boolean connectRequested = false;
	final boolean keepAliveEnabled;

	final Context context;
	final BleSppConnection transport;

	// 16 connecting, 32 connected, 64 disconnecting, 128 disconnected
	protected int state = 128;
	connection.BluetoothConfig deviceProvider;

	protected final connection.BluetoothListener listener;
	protected final connection.ConnectionWriter watchdog;

	public ConnectionManager(Context context, connection.BluetoothListener listener, boolean keepAlive, boolean flashMode) {
		this(context, listener, keepAlive, flashMode, true);
	}

	public ConnectionManager(Context context, connection.BluetoothListener listener, boolean keepAlive, boolean flashMode, boolean retry) {
		this.context = context;
		this.listener = listener;
		this.keepAliveEnabled = keepAlive;
		this.flashMode = flashMode;
		transport = new BleSppConnection(context, this, flashMode, retry);
		watchdog = new connection.ConnectionWriter(this, 10000);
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
		if (!connectRequested) {
			transport.disconnect(10);
		} else {
			if (watchdog != null)
				watchdog.start();
			// The first keep-alive goes out 3000 ms after the link comes up.
			scheduleKeepAlive(3000);
			if (listener != null)
				listener.onConnected();
		}
	}

	@Override
	public void setProtocol(int speedMs) {
		// Clamping to 10..99 makes Integer.toString yield exactly two digits for cmd[0] and
		// cmd[1]. For example, 5 becomes 10 and sends a,1,8,'1','0',CR, while 150 becomes 99.
		if (speedMs < 10)
			speedMs = 10;

		if (speedMs > 99)
			speedMs = 99;

		byte[] cmd = Integer.toString(speedMs).getBytes();
		transport.send(new byte[]{(byte) 'a', (byte) '1', (byte) '8',
				cmd[0], cmd[1], (byte) 0xd});
		Logger.debug("sende Dongle Timings " + (char)cmd[0] + (char)cmd[1]);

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
		if (watchdog != null)
			watchdog.reset();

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
		boolean connected = state == 32;
		state = 64;
		// Both timers stop on every disconnecting event, whatever the previous state.
		if (watchdog != null)
			watchdog.stop();
		scheduleKeepAlive(-1);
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
		if (config == null) {
		    Log.e("test","wrn");
		}
		connectRequested = true;
		deviceProvider = config;
		tryConnect();
	}

	@Override
	public void onText(char[] data) { // receive  bytes from ELM
		// Replies starting with B16 are swallowed, RGO is answered with commandBytes, and B18 only
		// logs the two characters after the prefix as the new delay. None of these reach the
		// listener or reset the watchdog.
		if (data.length >= 3 && data[0] == 'B' && data[1] == '1' && data[2] == '6') {
			return;
		} else if (data.length >= 3 && data[0] == 'R' && data[1] == 'G' && data[2] == 'O') {
		    // Dongle will GO
			transport.send(commandBytes);
            Logger.debug("Dongle will GO Signal, sende...");
			return;
        } else if (data.length >= 3 && data[0] == 'B' && data[1] == '1' && data[2] == '8') {
		    // Dongle bestätigt neues Delay
            Logger.debug("Dongle best\u00e4tigt neues Delay " + data[3] + data[4] + " ms");
            return;
        } else {

			// Ordinary text counts as activity only while connecting or connected: it resets the
			// watchdog and, when no keep-alive is pending, queues one for 1000 ms later.
			if (this.state != 128 && this.state != 64) {
				if (watchdog != null)
					watchdog.reset();

				if (listener != null)
					listener.onReceive(data);
				scheduleKeepAlive(1000);
			}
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
	public void setTimeout(int timeout) {
		if (watchdog != null)
			watchdog.setTimeout(timeout);
	}

	@Override
	public void cancelConnection() {
        transport.disconnect(-3);
	}

	void tryConnect() {
		if (!connectRequested)
			return;
		if (state != 128)
			return;

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			throw new NullPointerException("Bluetooth not supported on this device");
		if (deviceProvider.isSuspended()) {
			return;
		}

		if (adapter.getState() == BluetoothAdapter.STATE_ON) {
			state = 16;
			// The config address serves both as the address and as the name that deviceFromName
			// matches on, so unless it starts with 3000 or 2000 the second argument is null.
			transport.startConnect(deviceProvider.getAddress(), app.serial.ElmDeviceRegistry.deviceFromName(deviceProvider.getAddress()));
		} else {
			connectTask = new BluetoothEnableTask(this);
			connectTask.execute();
		}
	}

	/**
	 * True while a keep-alive message is queued, so repeated scheduleKeepAlive calls neither stack
	 * messages nor push the queued one further back.
	 */
	boolean keepAlivePending = false;

	Handler keepAliveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// write returns false unless the state is 32, so a keep-alive that fires after the
			// link left the connected state sends nothing.
			ConnectionManager.this.write(BleSppConnection.initPacket);
            Logger.verbose("sende keepAlive");
			keepAlivePending = false;
		}

	};

	/**
	 * A timeout of -1 cancels any queued keep-alive; any other value queues one after that many
	 * milliseconds unless one is already pending. When keepAliveEnabled is false, nothing is ever
	 * scheduled or cancelled.
	 */
	void scheduleKeepAlive(int timeout_ms) {
		if (!keepAliveEnabled)
			return;

		if (timeout_ms == -1) {
			keepAliveHandler.removeMessages(0);
			keepAlivePending = false;
		} else if (!keepAlivePending) {
			keepAliveHandler.sendEmptyMessageDelayed(0, timeout_ms);
			keepAlivePending = true;
		}
	}
}
