package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * Engine speed in revolutions per minute (no unit choice).
 */
public class PaceSetting {

	private final String title;
	private final String unit;

	public PaceSetting(Context context) {
		title = context.getString(StringIds.rpm_title);
		unit = context.getString(StringIds.rpm_unit);
	}

	public String getLabel() {
		return unit;
	}

	public String getTitle() {
		return title;
	}

	public String getUnit() {
		return unit;
	}

	public String format(float rpm) {
		return Integer.toString(Math.round(rpm));
	}

	/** Rounded up to a multiple of step. */
	public String format(float rpm, int step) {
		return Integer.toString(SettingsManager.roundUpToMultiple(rpm, step));
	}

	public String label() {
		return unit;
	}
	/** The text of the rpm button. */
	public String valueText() {
		return unit;
	}
	/** Fills the ticks from 0 to the maximum rounded up to 1000 per interval. */
	public int computeScale(float maxValue, String[] ticks) {
		int res = SettingsManager.roundUpToMultiple(maxValue, (ticks.length - 1) * 1000);
		for(int i=0; i<ticks.length; i++)
			ticks[i] = Integer.toString(i * res / (ticks.length - 1));
		return res;
	}
	public String unitLabel() {
		return unit;
	}
	/** The unit under a maximum. */
	public String getSubtitle() {
		return getUnit();
	}
}
