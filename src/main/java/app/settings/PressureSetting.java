/*
 * Stores the pressure unit as a mode under pref_druck and converts bar into that unit and back.
 * Mode 44 shows bar; any other value converts with the psi factor.
 */
package app.settings;

import android.content.Context;

import app.obd.StringIds;
import app.ui.Typography;

/**
 * Pressure: 44 bar, 45 psi. Values come in bar.
 */
public class PressureSetting extends ModeSetting {

	static final float barToPsi = 14.503774f;

	private final String title;

	public PressureSetting(Context context) {
		super("pref_druck", 44);
		title = context.getString(StringIds.pressure_title);
	}

	public String getTitle() {
		return title;
	}

	public int getCode() {
		return mode;
	}

	/**
	 * Any mode other than 44 reports psi.
	 */
	public String getUnitName() {
		return mode == 44 ? "bar" : "psi";
	}

	/** From bar into the chosen unit. */
	public float toDisplay(float bar) {
		// 2.0 bar in psi mode gives 2.0 × 14.503774 = 29.007548, which format passes to
		// Typography.oneDecimalFormat.
		return mode == 44 ? bar : bar * barToPsi;
	}

	/** From the chosen unit back to bar. */
	public float fromDisplay(float value) {
		return mode == 44 ? value : value / barToPsi;
	}

	public String format(float bar) {
		return Typography.oneDecimalFormat.format(toDisplay(bar));
	}

	/**
	 * From 44 it switches to 45; from any other mode back to 44, saved through saveValue.
	 */
	public void toggle() {
		saveValue(mode == 44 ? 45 : 44);
	}

	/**
	 * getUnitCode and getCode both return mode.
	 */
	public int getUnitCode() {
		return mode;
	}
	public float convertValue(float bar) {
		return toDisplay(bar);
	}
	public float convertLimit(float value) {
		return fromDisplay(value);
	}
}
