package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * Engine power: 5 PS, 6 kW, 7 bhp. Values come in kW.
 */
public class PowerSetting extends ConvertedSetting {

	static final double kwToPs = 1.359622;
	static final double kwToBhp = 1.34102;

	private final String[] names;

	public PowerSetting(Context context) {
		super("pref_Leistung", 5, context.getString(StringIds.power_title));
		names = new String[] { context.getString(StringIds.unit_label_5), context.getString(StringIds.unit_label_6),
				context.getString(StringIds.unit_label_7) };
	}

	/** An unknown mode gives "error". */
	public String getUnitName() {
		return mode >= 5 && mode <= 7 ? names[mode - 5] : "error";
	}

	/** From kW into the chosen unit. */
	public double convert(double kw) {
		return mode == 5 ? kw * kwToPs : mode == 7 ? kw * kwToBhp : kw;
	}

	/** Cycles PS, kW, bhp. */
	public void toggle() {
		saveValue(mode == 5 ? 6 : mode == 6 ? 7 : 5);
	}

	/** The unit under a maximum. */
	public String getSubtitle() {
		return getUnit();
	}
}
