/*
 * Tracks a fuel display mode, a code from 12 to 15 stored under its own key, and a gallon flag
 * stored under pref_gallone, which is on when that key holds 40. Together they choose labels, tick
 * arrays, gauge fractions and formatted values. SettingsManager offers every preference change to
 * applyChange, which handles both keys itself and reports a gallon change under the mode key. The
 * setters only write the preference, and the fields follow when the change is delivered.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.obd.StringIds;
import app.ui.Typography;

public class FuelConsumptionSetting extends BasePreference {
	
	private final String labelMode13;
	private final String labelMode14;
	private final String labelMode15;
	private final String labelMode12;
	private final String unitDefault;
	private final String unitMode14;
	private final String title;
	
	/**
	 * Comes from the constructor's healthPackage flag; only formatModeValue reads it.
	 */
	final boolean isMetric;
	boolean useGallon;
	private int mode = 12;
	
	/**
	 * getTicks returns these arrays as they are, so writing into one changes what every later
	 * caller receives.
	 */
	public final String[] ticks24 = new String[]{"24","12","0"};
	public final String[] ticks40Desc = new String[]{"40","20","0"};
	public final String[] ticks0To40 = new String[]{"0","20","40"};
	public final String[] ticksDefault =  new String[]{"0","20","40"};

	public FuelConsumptionSetting(Context context, boolean healthPackage) {
		super("pref_Verbrauch_Benzin");
    	title = context.getString(StringIds.fuel_title);
		labelMode15 = context.getString(StringIds.fuel_mode_15);
		labelMode14 = context.getString(StringIds.fuel_mode_14);
		labelMode13 = context.getString(StringIds.fuel_mode_13);
		labelMode12 = context.getString(StringIds.fuel_mode_12);
		
		unitDefault = context.getString(StringIds.fuel_unit);
		unitMode14 = context.getString(StringIds.fuel_unit_mode_14);
		isMetric = healthPackage;
	}
		
	@Override
	int applyChange(SharedPreferences sp, String aKey) {
		// Compares the mode directly instead of going through applyValue; 0 means unchanged and
		// makes SettingsManager stop without notifying.
		if(aKey.equals(key)) {
			int newMode = sp.getInt(key, -1);
			if(mode == newMode)
				return 0;
			mode = newMode;
			return 1;
		}
		if(aKey.equals("pref_gallone")) {
			// A stored 40 turns the gallon flag on; any other value, or -1 for a missing key,
			// turns it off; 0 reports no change.
			if(sp.getInt("pref_gallone", -1) == 40) {
				if(useGallon)
					return 0;
				useGallon = true;
				return 1;
			}
			if(!useGallon)
				return 0;
			useGallon = false;
			return 1;
		}
		return -1;
	};
	
	@Override
	int applyValue(int value) {
		return -1;
	}
	
	@Override
	void load(SharedPreferences sp) {
		// A missing mode key is written as 12 through saveValue. A missing gallon key is written
		// as 40 and the flag is also set directly, making gallons the default.
		if(!sp.contains(key))
			setMode12();
		else
			mode = sp.getInt(key, 12);
		if(!sp.contains("pref_gallone")) {
			sp.edit().putInt("pref_gallone", 40).apply();
			useGallon = true;
		}else
			useGallon = (sp.getInt("pref_gallone", 40) == 40);
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getModeLabel() {
		switch(mode) {
		case 12: return labelMode12;
		case 13: return labelMode13;
		case 14: return labelMode14;
		case 15: return labelMode15;
		}
		// A mode outside 12 to 15 returns the literal error.
		return "error";
	}
	
	public String[] getTicks() {
		switch(mode) {
		case 15: return ticks24;
		case 14: return ticks40Desc;
		case 13: return ticks0To40;
		default: return ticksDefault;
		}
	}
	
	public int getMode() {
		return mode;
	}
	
	public String getUnitLabel() {
		if (mode == 14)
			return unitMode14;
		return unitDefault;
	}

	public String formatValue(float value) {
		// Mode 14 divides by one of two constants chosen by the gallon flag; other modes format
		// the value unchanged.
		if(mode == 14)
			if(useGallon)
				return Typography.twoDecimalFormat.format(value / 3.785411784);
			else
				return Typography.twoDecimalFormat.format(value / 4.54609);
		
		return Typography.twoDecimalFormat.format(value);
	}
	
	public double computeFuelPerKm(double consumption, double speed) {
		// Zero consumption is checked first and gives 0 even when speed is also 0; zero speed
		// alone gives positive infinity.
		if(consumption == 0) return 0;
		if(speed == 0) return Double.POSITIVE_INFINITY;
		return consumption / (1000 * speed);
	}
	
	public double computeKmPerFuel(double consumption, double speed) {
		// The checks run the other way round here, so zero speed gives 0 first. Speed 2 with
		// consumption 400 gives 100000 * 2 / 400 = 500.
		if(speed == 0) return 0;
		if(consumption == 0) return Double.POSITIVE_INFINITY;
		return 100000 * speed / consumption;
	}

	public double computeHourlyFuel(double consumption, double speed) {
		if(consumption == 0) return 0;
		if(speed == 0) return Double.POSITIVE_INFINITY;
		return 3600 * consumption / speed;
	}
	
	public double computeMpg(double consumption, double speed) {
		if(consumption == 0) return 0;
		if(speed == 0) return Double.POSITIVE_INFINITY;
		return (useGallon ? 235.21413202240797 : 282.48039433) * consumption / (100000 * speed);
	}
	
	public float computeFraction(float rawSpeed, float computedSpeed) {
		float result = 0;
		// Maps the mode's value to a gauge position, clamped to 0..1 at the end. Modes 12 and 13
		// divide by 40, so 10 gives 0.25.
		switch(mode) {
		case 12: result = rawSpeed / 40.0f; break;
		case 13: result = computedSpeed / 40.0f; break;
		case 14: 
			// Modes 14 and 15 invert the raw value, so 0 and infinity are caught first, giving 0
			// and 1. Mode 15 with raw 10 gives 1 - 100 / 10 / 24, about 0.58.
			if(rawSpeed == 0) return 0;
			if(rawSpeed == Float.POSITIVE_INFINITY) return 1;
			result = (float)(1.0 - (useGallon ? 235.21413202240797 : 282.48039433) / rawSpeed / 40.0) ; 
			break;
		case 15:  
			if(rawSpeed == 0) return 0;
			if(rawSpeed == Float.POSITIVE_INFINITY) return 1;
			result = 1.0f - 100 / rawSpeed / 24.0f; break;
		default: return 0;
		}
		return Math.max(0,Math.min(1, result));
	}
	
	public String formatModeValue(float rawValue, float computedValue) {
		switch(mode) {
		case 12: 
			// With isMetric set, the value is capped at 29.5 and shown without a plus sign.
			if(isMetric) 
				return Typography.oneDecimalFormat.format(Math.min(29.5, rawValue));
			else 
				return rawValue >= 80 ? "80+" : Typography.oneDecimalFormat.format(rawValue); 
		case 13: return  computedValue >= 80 ? "80+" : Typography.oneDecimalFormat.format(computedValue);
		case 14: 
			// Mode 14 shows a constant divided by the raw value, and mode 15 shows 100 divided by
			// it, each capped with a plus sign: in mode 15, raw 5 formats 20 and raw 4 gives 24+.
			float mpg = (float)((useGallon ? 235.21413202240797 : 282.48039433) / rawValue); 
			return mpg >= 40 ? "40+" : Typography.oneDecimalFormat.format(mpg);
		case 15: 
			float consumption = 100 / rawValue;
			return consumption >= 24 ? "24+" : Typography.oneDecimalFormat.format(consumption);
		} 
		return "error";
	}
	
	public boolean isPerDistance() {
		return mode != 14;
	}
	
	public boolean isGallon() {
		return useGallon;
	}	
	
	public void nextMode() {
    	// Cycles 12, 15, 14, 13 and back to 12; any other mode writes nothing.
    	switch(mode) {
    	case 12: setMode15(); break;
    	case 15: setMode14(); break;
    	case 14: setMode13(); break;
    	case 13: setMode12(); break;
    	}
	}
	
	public double computeFactor(double value) {
		return (useGallon ? 235.21413202240797 : 282.48039433) / value;
	}

	
	public void setMode13() {
		saveValue(13);
	}
	public void setMode12() {
		saveValue(12);
	}
	public void setMode15() {
		saveValue(15);
	}
	public void setMode14() {
		saveValue(14);
	}

//******************************** names the screens use **********************
	public String getLabel() {
		return getModeLabel();
	}
	public String label() {
		return getModeLabel();
	}
	public String getUnit() {
		return getModeLabel();
	}
	public int getSelectedIndex() {
		// Returns the mode code itself, not a zero-based position.
		return mode;
	}
	public void toggle() {
		nextMode();
	}
	public String format(float value) {
		return formatValue(value);
	}
	public String format(float per100km, float perHour) {
		return formatModeValue(per100km, perHour);
	}
	public String formatFuel(float liters) {
		return formatValue(liters);
	}
	public String formatEnergy(float liters) {
		return formatValue(liters);
	}
	public String getEnergyUnit() {
		return getUnitLabel();
	}
	/** l/100 km from metres and litres. */
	public double getEconomy(double meters, double liters) {
		return computeKmPerFuel(meters, liters);
	}
	/** l/h from litres and seconds. */
	public double getRange(double liters, double seconds) {
		return computeHourlyFuel(liters, seconds);
	}
	/** mpg from metres and litres. */
	public double getRate(double meters, double liters) {
		return computeMpg(meters, liters);
	}
	/** mpg from l/100 km. */
	public double getRateFor(double per100km) {
		return computeFactor(per100km);
	}
	/** The rising scale: l/h in mode 13, else l/100 km. */
	public double toEconomy(double per100km, double perHour) {
		return mode == 13 ? perHour : per100km;
	}
	/** The falling scale: mpg in mode 14, else km/l. */
	public double toEconomyReversed(double kmh, double per100km) {
		// Outside mode 14 the result is 100 divided by the per-100-km figure, so 8 gives 12.5.
		return mode == 14 ? computeFactor(per100km) : 100 / per100km;
	}
	public String[] scaleLabels() {
		return getTicks();
	}
	public String unitLabel() {
		return getModeLabel();
	}
}
