/*
 * Records which numbered parameters each vehicle module reports as supported, and for each
 * measured quantity returns the first available parameter number from a fixed preference list. The
 * constructor flattens a map of module keys to 32-bit support masks into one Integer array per
 * module. isSupported tests one bit of the matching mask and counts every module that sets it.
 * Parameters 0x60 to 0x7F are considered only when the dongle version preference is at least 3 or
 * the ELM preference is on. Each find method returns -1 when none of its candidates is supported.
 */
package app.car;

import android.util.Log;

import app.log.Logger;
import app.prefs.PrefRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PidSupport implements Serializable {

	private final boolean extended;
	private final int protocol;

	/**
	 * Raw list of Integer[]: index 0 holds the low byte of the module key, and index k holds the
	 * mask stored under inner key (k-1)*32, which may be null.
	 */
	public final ArrayList pidLists;

	public PidSupport() {
		pidLists = new ArrayList();
		extended = false;
		protocol = 2;
	}

	/**
	 * supportMap maps an Integer module key to a HashMap from 0, 32, 64 and so on to Integer
	 * masks; with protocol 1, later lookups count only modules whose low byte is 0xE8.
	 */
	public PidSupport(HashMap supportMap, int protocol) {
		pidLists = new ArrayList();
		this.protocol = protocol;

		float version = 0;
		try {
			// An unset or unparsable version string leaves version at 0, so then only the ELM
			// preference can enable the extended range.
			version = Float.parseFloat(PrefRegistry.GeneralPrefs.ddDongleVersion.getValue());
		} catch (Exception e) {
		}

		if (version >= 3 || PrefRegistry.GeneralPrefs.elmEnabled.getValue())
			extended = true;
		else
			extended = false;

		Iterator it = supportMap.keySet().iterator();
		while (it.hasNext()) {
			int i = (Integer) it.next();
			HashMap map = (HashMap) supportMap.get(i);

			// Masks are read at consecutive offsets 0, 32, and so on, as many as the inner map has
			// entries; a gap in the inner keys gives a null slot, and the highest stored mask is
			// then not read.
			Integer[] tmpArray = new Integer[map.size() + 1];
			tmpArray[0] = i & 0xff;
			for (int j = 1; j < tmpArray.length; j++) {
				tmpArray[j] = (Integer) map.get((j - 1) * 32);
			}
			pidLists.add(tmpArray);
		}
		if (Logger.enabled) {
			Log.i("test", "Amount PID Lists " + pidLists.size());
			for (Object pidList1 : pidLists) {
				Integer array[] = (Integer[]) pidList1;
				Log.v("test", "---------------------");
				for (Integer anArray : array) {
					if (anArray == null)
						Log.e("test", String.format("  null"));
					else {
						Log.v("test", String.format("  %08X", anArray));
					}
				}
			}
		}
	}

	/**
	 * A null mask counts as unsupported; the unsigned shift keeps bit 31 usable without sign
	 * extension.
	 */
	private boolean isBitSet(Integer support, int bit) {
		return support != null && ((support >>> bit) & 1) != 0;
	}

	/**
	 * Mask k covers one block of 32 parameters, counted from the top bit, e.g. parameter 12 tests
	 * bit 32-12 = 20 of array[1] and 0x45 tests bit 96-69 = 27 of array[3]. Numbers from 0x80 up
	 * are negative as a byte and return false at once. The length checks skip modules that report
	 * fewer masks.
	 */
	private final boolean isSupported(byte pid) {
		int counter = 0;

		if (pid < 0)
			return false;
		if (pid < 0x20) {
			int bitPosition = 32 - pid;
			for (Object pidList : pidLists) {
				Integer array[] = (Integer[]) pidList;
				if (protocol == 1) {
					if (array[0] != 0xE8)
						continue;
				}
				if (array.length > 1 && isBitSet(array[1], bitPosition)) {
					counter++;
				}
			}
		} else if (pid < 0x40) {
			int bitPosition = 64 - pid;
			for (Object pidList : pidLists) {
				Integer array[] = (Integer[]) pidList;
				if (protocol == 1) {
					if (array[0] != 0xE8)
						continue;
				}
				if (array.length > 2 && isBitSet(array[2], bitPosition)) {
					counter++;
				}
			}
		} else if (pid < 0x60) {
			int bitPosition = 96 - pid;
			for (Object pidList : pidLists) {
				Integer array[] = (Integer[]) pidList;
				if (protocol == 1) {
					if (array[0] != 0xE8)
						continue;
				}
				if (array.length > 3 && isBitSet(array[3], bitPosition)) {
					counter++;
				}
			}
		} else if (pid < 0x80) {
			if (!extended)
				return false;

			int bitPosition = 128 - pid;
			for (Object pidList : pidLists) {
				Integer array[] = (Integer[]) pidList;
				if (protocol == 1) {
					if (array[0] != 0xE8)
						continue;
				}
				if (array.length > 4 && isBitSet(array[4], bitPosition)) {
					counter++;
				}
			}
		}

		// The parameter is supported if at least one counted module sets its bit.
		if (counter > 0)
			return true;
		return false;
	}

	/**
	 * Returns the parameter number itself, or -1 when it is not supported.
	 */
	public final byte findCalcLoad() {
		if (isSupported((byte) 4))
			return (byte) 4;
		return (byte) -1;
	}

	/**
	 * Candidates are tried in order and the first supported one wins; 103 lies in the 0x60 to 0x7F
	 * range, so it is found only when extended is set.
	 */
	public final byte findCoolant() {
		if (isSupported((byte) 5))
			return (byte) 5;
		if (isSupported((byte) 103))
			return (byte) 103;
		return (byte) -1;
	}

	/**
	 * Of these candidates, only 109 depends on extended being set.
	 */
	public final byte findPressure() {
		if (isSupported((byte) 34))
			return (byte) 34;
		if (isSupported((byte) 35))
			return (byte) 35;
		if (isSupported((byte) 89))
			return (byte) 89;
		if (isSupported((byte) 109))
			return (byte) 109;

		return (byte) -1;
	}

	public final byte findIntakeTemp() {
		if (isSupported((byte) 15))
			return (byte) 15;
		if (isSupported((byte) 104))
			return (byte) 104;
		return (byte) -1;
	}

	public final byte findCatTemp() {
		if (isSupported((byte) 60))
			return (byte) 60;
		if (isSupported((byte) 61))
			return (byte) 61;
		if (isSupported((byte) 62))
			return (byte) 62;
		if (isSupported((byte) 63))
			return (byte) 63;
		return (byte) -1;
	}

	public final byte findSpeed() {
		if (isSupported((byte) 13))
			return (byte) 13;
		return (byte) -1;
	}

	/**
	 * Tries 36 to 43 first, then 52 to 59, and returns the first supported one in that order.
	 */
	public final byte findO2Sensor() {
		if (isSupported((byte) 36))
			return (byte) 36;
		if (isSupported((byte) 37))
			return (byte) 37;
		if (isSupported((byte) 38))
			return (byte) 38;
		if (isSupported((byte) 39))
			return (byte) 39;
		if (isSupported((byte) 40))
			return (byte) 40;
		if (isSupported((byte) 41))
			return (byte) 41;
		if (isSupported((byte) 42))
			return (byte) 42;
		if (isSupported((byte) 43))
			return (byte) 43;
		if (isSupported((byte) 52))
			return (byte) 52;
		if (isSupported((byte) 53))
			return (byte) 53;
		if (isSupported((byte) 54))
			return (byte) 54;
		if (isSupported((byte) 55))
			return (byte) 55;
		if (isSupported((byte) 56))
			return (byte) 56;
		if (isSupported((byte) 57))
			return (byte) 57;
		if (isSupported((byte) 58))
			return (byte) 58;
		if (isSupported((byte) 59))
			return (byte) 59;
		return (byte) -1;
	}

	public final byte findBaro() {
		if (isSupported((byte) 51))
			return (byte) 51;
		return (byte) -1;
	}

	public final byte findMaf() {
		if (isSupported((byte) 16))
			return (byte) 16;
		if (isSupported((byte) 102))
			return (byte) 102;
		return (byte) -1;
	}

	public final byte findManifoldPressure() {
		if (isSupported((byte) 11))
			return (byte) 11;
		return (byte) -1;
	}

	public final byte findOilTemp() {
		if (isSupported((byte) 92))
			return (byte) 92;
		return (byte) -1;
	}

	/**
	 * Each hex return value equals the decimal number tested just before it, 20 to 27.
	 */
	public final byte findO2Voltage() {
		if (isSupported((byte) 20))
			return (byte) 0x14;
		if (isSupported((byte) 21))
			return (byte) 0x15;
		if (isSupported((byte) 22))
			return (byte) 0x16;
		if (isSupported((byte) 23))
			return (byte) 0x17;
		if (isSupported((byte) 24))
			return (byte) 0x18;
		if (isSupported((byte) 25))
			return (byte) 0x19;
		if (isSupported((byte) 26))
			return (byte) 0x1A;
		if (isSupported((byte) 27))
			return (byte) 0x1B;
		return (byte) -1;
	}

	public final byte findRpm() {
		if (isSupported((byte) 12))
			return (byte) 12;
		return (byte) -1;
	}

	/**
	 * 76 is preferred over 17; 108 can be found only when extended is set.
	 */
	public final byte findThrottle() {
		if (isSupported((byte) 76))
			return (byte) 76;
		if (isSupported((byte) 17))
			return (byte) 0x11;
		if (isSupported((byte) 108))
			return (byte) 108;
		return (byte) -1;
	}

	public final byte findExhaustPressure() {
		if (isSupported((byte) 73))
			return (byte) 73;
		return (byte) -1;
	}

	/**
	 * 112 is 0x70, so this returns -1 whenever extended is false.
	 */
	public final byte findFuelRate() {
		if (isSupported((byte) 112))
			return (byte) 112;
		return (byte) -1;
	}

	public final byte findModuleVoltage() {
		if (isSupported((byte) 66))
			return (byte) 0x42;
		return (byte) -1;
	}

	public final byte findO2Voltage2() {
		if (isSupported((byte) 14)) {
			return (byte) 14;
		}
		return (byte) -1;
	}
}
