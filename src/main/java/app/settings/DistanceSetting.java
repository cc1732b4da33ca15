/*
 * Formats distances given in metres either as metres and kilometres or as feet and miles, chosen
 * by an int mode stored under its own preference key, where 8 means metric and any other value
 * imperial. The setters only write that preference; the mode field changes when SettingsManager
 * passes the change on to applyValue. Scale helpers label ticks in the shown unit but return the
 * top in metres, and the tail forwards alternate names to the core methods.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.obd.StringIds;
import app.ui.Typography;

public class DistanceSetting extends BasePreference {
	

	private final String meters;
	private final String kilometers;
	private final String feet;
	private final String miles;
	private final String metersShort;
	private final String kilometersShort;
	private final String feetShort;
	private final String milesShort;
	private final String title;
	
	/**
	 * Starts metric; load replaces it with the stored value or writes a default through saveValue.
	 */
	int mode = 8;
	
	public DistanceSetting(Context context) {
		super("pref_Strecke");
    	meters = context.getString(StringIds.distance_meters);
    	kilometers = context.getString(StringIds.distance_kilometers);
    	feet = context.getString(StringIds.distance_feet);
    	miles = context.getString(StringIds.distance_miles);
    	metersShort = context.getString(StringIds.distance_meters_short);
    	kilometersShort = context.getString(StringIds.distance_kilometers_short);
    	feetShort = context.getString(StringIds.distance_feet_short);
    	milesShort = context.getString(StringIds.distance_miles_short);
    	title = context.getString(StringIds.distance_title);
	}
	
	@Override
	int applyValue(int value) {
		if(mode == value)
			return 0;
		else {
			mode = value;
			return 1;
		}
	}
	
	@Override
	void load(SharedPreferences sp) {
		// With no stored key, writes metric when the German locale flag is set and imperial
		// otherwise; the field follows once that write comes back through applyValue.
		if(!sp.contains(key)){
			if(BasePreference.germanLocale)
				setMetric();
			else
				setImperial();
		}
		else
			mode = sp.getInt(key, 8);
	}

	public String getTitle() {
		return title;
	}

	public String getDistanceUnit(float distance) {
		// Metric switches to kilometres at 9999 m. Imperial compares the feet value with 5280
		// feet, so 1609 m, about 5279 ft, still names feet.
		if(mode == 8) {
			if(distance < 9999)
				return meters;
			return kilometers;
		}
		if(distance * 3.28084 < 5280)
			return feet;
		return miles;
	}
	public String getDistanceUnitCompact(float distance) {
		// Same as getDistanceUnit, but kilometres start at 999 m, matching formatDistanceCompact
		// and getDistanceShortUnit.
		if(mode == 8) {
			if(distance < 999)
				return meters;
			return kilometers;
		}
		if(distance * 3.28084 < 5280)
			return feet;
		return miles;
	}
	
	public String getDistanceShortUnit(float distance) {
		if(mode == 8) {
			if(distance < 999)
				return metersShort;
			return kilometersShort;
		}
		if(distance * 3.28084 < 5280)
			return feetShort;
		return milesShort;
	}
		
	public int fillScale(float maxValue, String[] ticks) {
		// Five ticks give a step of 20: a 130 m maximum rounds up to 140 and the labels read 0,
		// 35, 70, 105, 140.
		int res = (ticks.length - 1) * 5;
		if(mode == 8) {
			res = SettingsManager.roundUpToMultiple(maxValue, res);
			for(int i=0; i<ticks.length; i++)
				ticks[i] = Integer.toString(i * res / (ticks.length - 1));
			return res;
		}
		// Imperial labels are feet, yet the returned top is converted back to metres: 130 m is
		// about 426.5 ft, rounds up to 440, and 134 is returned.
		res = SettingsManager.roundUpToMultiple((float)metersToFeet(maxValue), res);
		for(int i=0; i<ticks.length; i++)
			ticks[i] = Integer.toString(i * res / (ticks.length - 1));
		return (int)(Math.round(res / 3.28084));
	}
	
	public String formatDistance(float distance) {
		if(mode == 8) {
			// Below 9999 m whole metres are shown; from there the value is divided into
			// kilometres.
			if(distance < 9999)
				return Integer.toString(Math.round(distance));						
			return Typography.oneDecimalFormat.format(distance / 1000);
		}
		// Converts the parameter to feet in place, then divides it into miles from 5280 ft on.
		distance *= 3.28084;
		if(distance < 5280)
			return Integer.toString(Math.round(distance));	
		return Typography.oneDecimalFormat.format(distance / 5280);		
	}

	public String formatLargeDistance(float distance) {
		// Always the large unit, kilometres or miles, even for short distances.
		if(mode == 8)
			return Typography.twoDecimalFormat.format(distance / 1000);
		return Typography.twoDecimalFormat.format((float)metersToFeet(distance) / 5280);		
	}


	public String formatRoundedDistance(float distance) {
		if(mode == 8)
			return Integer.toString(Math.round(distance));			
		return Integer.toString(Math.round((float)(metersToFeet(distance))));
	}

	
	public String formatDistanceTens(float distance) {
		if(mode == 8)
			return Integer.toString(Math.round(distance));
		int res = Math.round((float)(metersToFeet(distance)));
		// Rounds feet to the nearest ten, with a remainder of 5 going up: 123.4 m is about 404.9
		// ft, which rounds to 405, remainder 5, so 410.
		int mod = res % 10;
		if(mod > 4)
			return Integer.toString(res + (10 - mod));
		return Integer.toString(res - mod);
	}
	
	public String formatDistanceCompact(float distance) {
		if(mode == 8) {
			if(distance < 999)				
				return Integer.toString(Math.round(distance));
			return Typography.oneDecimalFormat.format(distance / 1000);
		}
		distance *= 3.28084;
		if(distance < 5280)
			return Integer.toString(Math.round(distance));			
		return Typography.oneDecimalFormat.format(distance / 5280);
	}

	public boolean isMetric() {
		return mode == 8;
	}

	public void toggleUnit() {
		// Writes the opposite mode; isMetric reports the new unit only after applyValue has run.
		if(mode == 8)
			setImperial();
		else
			setMetric(); 
	}
	
//*****************************  unit conversions ***************************
	
	public double metersToFeet(double meters) {
		return meters * 3.28084;
	}
	public double metersToYards(double meters) {
		return meters * 1.0936133333333333;// 1 yard = 0.9144 meters
	}
	
//******************************** set the different modes **********************
	public void setMetric() {
		saveValue(8);
	}
	public void setImperial() {
		saveValue(9);
	}

//******************************** names the screens use **********************
	public String format(float meters) {
		return formatDistance(meters);
	}
	public String formatValue(float meters) {
		return formatDistance(meters);
	}
	/** Also used for distances. */
	public String formatSpeed(float meters) {
		return formatDistance(meters);
	}
	public String formatSpeedUnit(float meters) {
		return getDistanceUnit(meters);
	}
	public String getUnit(float meters) {
		return getDistanceUnit(meters);
	}
	public String distanceUnit(float meters) {
		return getDistanceUnit(meters);
	}
	public String unit(float meters) {
		return getDistanceUnit(meters);
	}
	public String getMaxLabel(float meters) {
		return getDistanceUnit(meters);
	}
	public String getUnitLabel() {
		return title;
	}
	/** A braking distance, whole metres or feet. */
	public String formatBraking(float meters) {
		return formatRoundedDistance(meters);
	}
	public String getBrakingUnit() {
		// Stays in metres or feet whatever the size, unlike getDistanceUnit.
		return mode == 8 ? metersShort : feetShort;
	}
	public int computeScale(float maxValue, String[] ticks) {
		return fillScale(maxValue, ticks);
	}
	public boolean isMeter() {
		return isMetric();
	}
	public boolean isDistanceMetric() {
		return isMetric();
	}
	public boolean isBrakingMetric() {
		return isMetric();
	}
	public boolean isMetricUnit() {
		return isMetric();
	}
	public boolean isMiles() {
		return !isMetric();
	}
	public double convertDistance(double meters) {
		// Returns yards through metersToYards in either mode.
		return metersToYards(meters);
	}
	public String formatUnit(float meters) {
		return getDistanceUnit(meters);
	}
	/** The title of a distance tile is its unit, which follows the value. */
	public String getTitle(float meters) {
		return getDistanceUnit(meters);
	}
	/** A tap on the tile switches the unit. */
	public void reset() {
		toggleUnit();
	}
}
