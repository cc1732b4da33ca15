/*
 * Base for the fuel-drive gauges: it passes the maximum display duration preference to the
 * animated gauge, always reports mirrored, and holds two static flags that FuelDrive writes and
 * the CO2 and economy gauges read.
 */
package com.valdatia.zeiger.fueldrive;

import app.clock.AnimatedGauge;
import app.prefs.PrefRegistry;

public abstract class BaseGauge extends AnimatedGauge {

	static boolean petrol = true;

	/**
	 * Begrenzt die Verbrauchsanzeige auf 29.5
	 */
	static boolean economyCapped = false;

	public BaseGauge() {
		super(PrefRegistry.FdPrefs.displayDurationMax);
	}

	@Override
	public boolean isMirrored() {
		return true;
	}

	public abstract String formatReading(double time, double distanceMeters, double totalFuel);

	public abstract void setValue2(double value);
}
