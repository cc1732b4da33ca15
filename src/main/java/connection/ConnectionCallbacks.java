package connection;

/**
 * A transport link to the dongle (Bluetooth classic or BLE), as the link code drives it: connect
 * to the configured device, write bytes, and drop or release the link.
 */
public interface ConnectionCallbacks {

	/** Opens the link to the device given by the config; reconnects until disconnect. */
	void connect(BluetoothConfig config);

	/** Drops the link and stops reconnecting. */
	void disconnect();

	/** Drops the link and frees what the transport holds. */
	void release();

	/** Sends the bytes; false when the link is not up or the write failed. */
	boolean write(byte[] data);

	/** Sends one byte; false when the link is not up or the write failed. */
	boolean writeByte(int value);

	/** Sets the watchdog time in milliseconds. */
	void setTimeout(int millis);

	/** Sets the dongle's timing; a transport without one ignores it. */
	default void setProtocol(int timing) {
	}
}
