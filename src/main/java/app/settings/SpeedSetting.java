/*
 * Formats speeds given in km/h either as km/h or converted to mph, based on an int mode stored
 * under its own key, where 1 is metric and any other value imperial. Load picks a default from the
 * locale flag, the setters only write the preference, and mode follows when the change reaches
 * applyValue. Scale and rounding helpers compute in the shown unit but hand tops back in km/h; the
 * tail forwards alternate names to the core methods.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.obd.StringIds;

public class SpeedSetting  extends BasePreference {
	
	private final String title;
	private final String metricName;
	private final String imperialName;
	private final String metricShort;
	private final String imperialShort;
	
	/**
	 * Starts at 1 until load reads the stored value or writes a default.
	 */
	private int mode = 1;
	
	public SpeedSetting(Context context) {
		super("pref_Geschwindigkeit");
    	title = context.getString(StringIds.speed_title);
    	metricName = context.getString(StringIds.speed_metric);
    	imperialName = context.getString(StringIds.speed_imperial);
    	metricShort = context.getString(StringIds.speed_metric_short);
    	imperialShort = context.getString(StringIds.speed_imperial_short);
	}
	
	@Override
	protected int applyValue(int value) {
		if(mode == value)
			return 0;
		else {
			mode = value;
			return 1;
		}
	}
	
	@Override
	void load(SharedPreferences sp) {
		// With no stored key, the default depends on BasePreference.germanLocale, which
		// SettingsManager sets before calling load.
		if(!sp.contains(key)){
			if(BasePreference.germanLocale)
				setMetric();
			else
				setImperial();
		}
		else
			mode = sp.getInt(key, 1);
	}

	public String getTitle() {
		return title;
	}
	
	public String getUnitName() {
		if(mode == 1)
			return metricName;
		return imperialName;
	}
	
	public String getShortUnitName() {
		if(mode == 1)
			return metricShort;
		return imperialShort;
	}
		
	public int fillScale(float maxValue, String[] ticks) {
		int res = (ticks.length - 1) * 5;
		if(mode == 1) {
			// Three ticks use a step of 10, so a 95 maximum gets a top of 100 and labels 0, 50,
			// 100.
			res = SettingsManager.roundUpToMultiple(maxValue, res);
			for(int i=0; i<ticks.length; i++)
				ticks[i] = Integer.toString(i * res / (ticks.length - 1));
			return res;
		}
		// Imperial ticks are mph values, but the top is returned in km/h: 100 km/h with 5 ticks is
		// about 62.1 mph, rounds up to 80, and 129 is returned.
		res = SettingsManager.roundUpToMultiple((float)kmhToMph(maxValue), res);
		for(int i=0; i<ticks.length; i++)
			ticks[i] = Integer.toString(i * res / (ticks.length - 1));
		return (int)(Math.round(res / 0.62137));
	}
	
	public String formatValue(float value) {
		if(mode == 1)
			return Integer.toString(Math.round(value));
		// Imperial output is whole mph, so 100 km/h gives 62.
		return Integer.toString((int)Math.round(kmhToMph(value)));
	}
	/**
	 * Rounds up to a multiple of decimalPoint in the shown unit: 87 km/h with 10 gives 90, or in
	 * mph 54.06 gives 60.
	 */
	public String formatRounded(float value, int decimalPoint) {
		if(mode == 1)
			return Integer.toString((int)SettingsManager.ceilToMultipleInt(value, decimalPoint));
		return Integer.toString((int)SettingsManager.ceilToMultipleInt((float)kmhToMph(value), decimalPoint));		
	}
	public float roundedValue(float value, int decimalPoint) {
		if(mode == 1)
			return SettingsManager.ceilToMultipleInt(value, decimalPoint);
		// The mph value is rounded up in mph and converted back to km/h, so a 60 mph result comes
		// back as about 96.6.
		return (float)(SettingsManager.ceilToMultipleInt((float)kmhToMph(value), decimalPoint) / 0.62137);
	}

	public boolean isMetric() {
		return mode == 1;
	}
	
	public void toggleUnit() {
		// Writes the other mode; isMetric changes only when that write reaches applyValue.
		if(mode == 1)
			setImperial();
		else
			setMetric(); 
	}
	
//*****************************  unit conversions ***************************
	
	public double kmhToMph(double kmh) {
		return kmh * 0.62137;
	}
	public double mphToKmh(double mph) {
		return mph / 0.62137;
	}
	
//******************************** set the different modes **********************
	public void setMetric() {
		saveValue(1);
	}
	public void setImperial() {
		saveValue(2);
	}

//******************************** names the screens use **********************
	public String getUnit() {
		return getShortUnitName();
	}
	public String getLabel() {
		return getShortUnitName();
	}
	public String label() {
		return getShortUnitName();
	}
	public String getSpeedUnit() {
		return getShortUnitName();
	}
	public String speedUnit() {
		return getShortUnitName();
	}
	public String getQuarterMileUnit() {
		return getShortUnitName();
	}
	/** The text of the speed button. */
	public String valueText() {
		return getShortUnitName();
	}
	public String format(float kmh) {
		return formatValue(kmh);
	}
	public String format(float kmh, int step) {
		return formatRounded(kmh, step);
	}
	public String formatSpeed(float kmh) {
		return formatValue(kmh);
	}
	public String formatQuarterMile(float kmh) {
		return formatValue(kmh);
	}
	public int computeScale(float maxValue, String[] ticks) {
		return fillScale(maxValue, ticks);
	}
	/** A km/h scale is the wide one. */
	public boolean isWide() {
		return isMetric();
	}
	/** A limit given in mph, in km/h. */
	public float convertLimit(int mph) {
		return (float) mphToKmh(mph);
	}
	public boolean isKmh() {
		return isMetric();
	}
	public boolean isSpeedMetric() {
		return isMetric();
	}
	public boolean isMph() {
		return !isMetric();
	}
	public String unit() {
		return getShortUnitName();
	}
	/** The value with its unit. */
	public String formatLabel(float kmh) {
		return formatValue(kmh) + " " + getShortUnitName();
	}
	public String unitLabel() {
		return getShortUnitName();
	}
	public String formatScale(float kmh, int step) {
		return formatRounded(kmh, step);
	}
	public float roundRange(float kmh, int step) {
		return roundedValue(kmh, step);
	}
	/** A tap on the tile switches the unit. */
	public void reset() {
		toggleUnit();
	}
	/** The unit under a maximum. */
	public String getSubtitle() {
		return getUnit();
	}
}
