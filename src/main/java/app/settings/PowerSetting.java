package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.obd.StringIds;

/**
 * Engine power: 5 PS, 6 kW, 7 bhp. Values come in kW.
 */
public class PowerSetting extends BasePreference {

	static final double kwToPs = 1.359622;
	static final double kwToBhp = 1.34102;

	private final String title;
	private final String[] names;
	int mode = 5;

	public PowerSetting(Context context) {
		super("pref_Leistung");
		title = context.getString(StringIds.power_title);
		names = new String[] { context.getString(StringIds.unit_label_5), context.getString(StringIds.unit_label_6),
				context.getString(StringIds.unit_label_7) };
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
			saveValue(5);
		else
			mode = sp.getInt(key, 5);
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return mode;
	}

	/** An unknown mode gives "error". */
	public String getUnitName() {
		return mode >= 5 && mode <= 7 ? names[mode - 5] : "error";
	}

	/** From kW into the chosen unit. */
	public double convert(double kw) {
		return mode == 5 ? kw * kwToPs : mode == 7 ? kw * kwToBhp : kw;
	}

	public String format(float kw) {
		return Integer.toString((int) Math.round(convert(kw)));
	}

	/** Rounded up to a multiple of step in the chosen unit. */
	public String format(float kw, int step) {
		return Integer.toString(SettingsManager.roundUpToMultiple((float) convert(kw), step));
	}

	/** Cycles PS, kW, bhp. */
	public void toggle() {
		saveValue(mode == 5 ? 6 : mode == 6 ? 7 : 5);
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
	public String unitLabel() {
		return getUnitName();
	}
	public String formatValue(float value) {
		return format(value);
	}
	public String formatScale(float value, int step) {
		return format(value, step);
	}
	/** Rounded up to a multiple of 10 in the chosen unit, given back in kW. */
	public float roundRange(float value) {
		double factor = convert(1);
		return (float) (SettingsManager.roundUpToMultiple((float) (value * factor), 10) / factor);
	}
	/** The unit under a maximum. */
	public String getSubtitle() {
		return getUnit();
	}
}
