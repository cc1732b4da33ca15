package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.obd.StringIds;

/**
 * Torque: 10 Nm, 11 lb-ft. Values come in Nm.
 */
public class TimerSetting extends BasePreference {

	static final double nmToLbft = 0.7375621;

	private final String title;
	private final String nm;
	private final String lbft;
	int mode = 10;

	public TimerSetting(Context context) {
		super("pref_Drehmoment");
		title = context.getString(StringIds.torque_title);
		nm = context.getString(StringIds.unit_label_10);
		lbft = context.getString(StringIds.unit_label_11);
	}

	@Override
	int applyValue(int value) {
		if(mode == value)
			return 0;
		mode = value;
		return 1;
	}

	@Override
	void load(SharedPreferences sp) {
		if(!sp.contains(key))
			saveValue(10);
		else
			mode = sp.getInt(key, 10);
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return mode;
	}

	public String getUnitName() {
		return mode == 10 ? nm : lbft;
	}

	public double convert(double newtonMeters) {
		return mode == 10 ? newtonMeters : newtonMeters * nmToLbft;
	}

	public String format(float newtonMeters) {
		return Integer.toString((int) Math.round(convert(newtonMeters)));
	}

	public String format(float newtonMeters, int step) {
		return Integer.toString(SettingsManager.roundUpToMultiple((float) convert(newtonMeters), step));
	}

	public void toggle() {
		saveValue(mode == 10 ? 11 : 10);
	}

	public String getLabel() {
		return getUnitName();
	}
	public String getUnit() {
		return getUnitName();
	}
	public String label() {
		return getUnitName();
	}
	/** A click on the dial switches the unit. */
	public void reset() {
		toggle();
	}
	/** Nm to lb-ft. */
	public static double toAlternate(double newtonMeters) {
		return newtonMeters * nmToLbft;
	}
	/** lb-ft to Nm. */
	public static double fromAlternate(double poundFeet) {
		return poundFeet / nmToLbft;
	}
	public String unitLabel() {
		return getUnitName();
	}
	public String formatValue(float value) {
		return format(value);
	}
	public String formatScale(float value, int step) {
		return format(value, step);
	}
	/** Rounded up to a multiple of 10 in the chosen unit, given back in Nm. */
	public float roundRange(float value) {
		double factor = convert(1);
		return (float) (SettingsManager.roundUpToMultiple((float) (value * factor), 10) / factor);
	}
	/** The torque readout is always shown. */
	public boolean isEnabled() {
		return true;
	}
}
