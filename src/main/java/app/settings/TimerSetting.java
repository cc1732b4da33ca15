/*
 * Keeps the torque unit choice under its preference key and turns newton-metre readings into the
 * chosen unit. Mode 10 passes values through, and any other mode multiplies them by the lb-ft
 * factor.
 */
package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * Torque: 10 Nm, 11 lb-ft. Values come in Nm.
 */
public class TimerSetting extends ConvertedSetting {

	/**
	 * Example: 100 Nm times this factor gives about 73.76 lb-ft, and fromAlternate divides by it
	 * to go back.
	 */
	static final double nmToLbft = 0.7375621;

	private final String nm;
	private final String lbft;

	public TimerSetting(Context context) {
		super("pref_Drehmoment", 10, context.getString(StringIds.torque_title));
		nm = context.getString(StringIds.unit_label_10);
		lbft = context.getString(StringIds.unit_label_11);
	}

	public String getUnitName() {
		return mode == 10 ? nm : lbft;
	}

	public double convert(double newtonMeters) {
		return mode == 10 ? newtonMeters : newtonMeters * nmToLbft;
	}

	public void toggle() {
		saveValue(mode == 10 ? 11 : 10);
	}

	/** Nm to lb-ft. */
	public static double toAlternate(double newtonMeters) {
		return newtonMeters * nmToLbft;
	}
	/** lb-ft to Nm. */
	public static double fromAlternate(double poundFeet) {
		return poundFeet / nmToLbft;
	}
	/** The torque readout is always shown. */
	public boolean isEnabled() {
		return true;
	}
}
