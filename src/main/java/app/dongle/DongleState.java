/*
 * Mutable record of what the dongle reported: FIN, protocol type and per-ECU values.
 */
package app.dongle;

import android.util.Log;

import app.log.Logger;

import java.util.HashMap;

public final class DongleState {

	public String fin;
	public int type;

	/**
	 * Maps ECU id to an inner map of service id to bitmask value, with keys boxed as Integer.
	 */
	public HashMap ecuValues = new HashMap();

	public DongleState() {
		clear();
	}

	/**
	 * Creates the inner map for an ECU the first time it appears; a repeated service id overwrites
	 * the earlier value.
	 */
	public void addEcuValue(int ecuid, int value, int service) {

		if (!ecuValues.containsKey(ecuid)) {
			if (Logger.enabled)
				Log.v("test", String.format("adding map for %02X", ecuid));
			ecuValues.put(ecuid, new HashMap());
		}

		((HashMap) ecuValues.get(ecuid)).put(service, value);

		if (Logger.enabled)
			Log.v("test", String.format("Schmierzettel add new ECUID %02X with %08X for 0x%02X", ecuid, value, service));
	}

	/**
	 * Called by the constructor; it resets all three fields.
	 */
	void clear() {
		fin = null;
		type = 0;
		ecuValues.clear();
	}
}
