package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * The gear engaged (no unit choice).
 */
public class GearSetting {

	private final String title;

	public GearSetting(Context context) {
		title = context.getString(StringIds.gear_title);
	}

	public String getLabel() {
		return title;
	}

	public String getText() {
		return title;
	}

	public String getUnit() {
		return "";
	}

	/** A raw byte stays signed, so -1 shows as "-1". */
	public String format(int gear) {
		return Integer.toString(gear);
	}
	public String unitLabel() {
		return "";
	}
	public String getName() {
		return title;
	}
	public String getNameAt(int gear) {
		return Integer.toString(gear);
	}
}
