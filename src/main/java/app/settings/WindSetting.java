/*
 * Gives the throttle readout its title from resources and a fixed percent unit; format rounds to a
 * whole number, so 12.5 shows as 13.
 */
package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * Throttle position in percent (no unit choice).
 */
public class WindSetting {

	private final String title;

	public WindSetting(Context context) {
		title = context.getString(StringIds.throttle_title);
	}

	public String getLabel() {
		return title;
	}

	public String getUnit() {
		return "%";
	}

	public String format(float percent) {
		return Integer.toString(Math.round(percent));
	}
	public String unitLabel() {
		return "%";
	}
}
