package connection;

/**
 * The dongle address as stored in the preferences: a classic Bluetooth MAC as 12 hex chars, or
 * the advertised name of a BLE dongle (it starts with 2000, or with 3000 for the Cypress kind).
 * The default 000000000000 means no dongle is chosen and the link stays off.
 */
public class BluetoothConfig {

	public static final String DEFAULT_MAC = "000000000000";

	final String address;

	public BluetoothConfig(String address) {
		this.address = address;
	}

	/** True for 12 hex chars. */
	public boolean isValid() {
		return address.matches("[0-9A-Fa-f]{12}");
	}

	/** The 12 hex chars, upper case. */
	public String getMac() {
		return address.toUpperCase();
	}

	/** The colon form AA:BB:CC:DD:EE:FF for a classic MAC, the stored name for BLE. */
	public String getAddress() {
		if (isBle() || !isValid())
			return address;
		StringBuilder sb = new StringBuilder();
		String mac = getMac();
		for (int i = 0; i < 12; i += 2) {
			if (i > 0)
				sb.append(':');
			sb.append(mac, i, i + 2);
		}
		return sb.toString();
	}

	public boolean isBle() {
		return address.startsWith("2000") || address.startsWith("3000");
	}

	public boolean isSpp() {
		return isBle();
	}

	public boolean isBluetoothLe() {
		return isBle();
	}

	public boolean isLowEnergy() {
		return isBle();
	}

	public boolean isCypress() {
		return address.startsWith("3000");
	}

	public boolean isSuspended() {
		return DEFAULT_MAC.equals(address);
	}

	public boolean isConnectionDisabled() {
		return isSuspended();
	}

	@Override
	public String toString() {
		return address;
	}
}
