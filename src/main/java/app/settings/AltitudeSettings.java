/*
 * Holds the localized altitude unit strings and title, read once from the Context, and turns a
 * maximum altitude into a rounded scale top plus evenly spaced tick labels.
 */
package app.settings;

import android.content.Context;

import app.obd.StringIds;

public class AltitudeSettings {
	
	String unit;
	String unitLong;
	String unitAlt;
	final String title;
	
	public AltitudeSettings(Context context) {
		unit = context.getString(StringIds.altitude_unit);
    	unitLong = context.getString(StringIds.altitude_unit_long);
    	unitAlt = context.getString(StringIds.altitude_unit_alt);
    	title = context.getString(StringIds.altitude_title);
	}
	
	public String getUnit() {
		return unit;
	}
	
	public String getUnitLong() {
		return unitLong;
	}
	
	public String getUnitAlt() {
		return unitAlt;
	}
	
	public int fillScale(float maxValue, String[] ticks) {
		// The step is 500 per tick gap. A 1234 maximum with 3 ticks uses factor 1000, so the top
		// is 2000 and the labels read 0, 1000, 2000.
		int res = SettingsManager.roundUpToMultiple(maxValue, (ticks.length - 1) * 500);
		for(int i=0; i<ticks.length; i++)
			ticks[i] = Integer.toString(i * res / (ticks.length - 1));
		return res;
	}
	
	public String formatValue(float value) {
		// Negative altitudes show as a dash instead of a number.
		if(value < 0)
			return "-";
		return Integer.toString(Math.round(value));
	}

	public String getLabel() {
		return title;
	}
	public String getTitle() {
		return title;
	}
}
