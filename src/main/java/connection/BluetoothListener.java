package connection;

/**
 * Events of a transport link to the dongle. Frames arrive as char arrays, single bytes (pass
 * through mode) as ints.
 */
public interface BluetoothListener {

	/** The device is connected. */
	void onConnected();

	/** The link is down. */
	void onDisconnected();

	/** The link cannot be made. */
	void onUnableToConnect();

	/** A single received byte. */
	void onByteReceived(int value);

	/** A complete received frame. */
	void onDataReceived(char[] data);

	default void onSearching() {
	}

	default void onProgress(int percent) {
	}

	// Other names callers use for the events above.

	default void onConnectionLost() {
		onDisconnected();
	}

	default void onStatus(int value) {
		onByteReceived(value);
	}

	default void onReceive(char[] data) {
		onDataReceived(data);
	}

	default void onMessage(char[] data) {
		onDataReceived(data);
	}
}
