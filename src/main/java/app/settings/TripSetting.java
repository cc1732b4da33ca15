package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * CO2 emission: 16 g/km, 17 kg/h. Computed from the fuel burnt (petrol or diesel).
 */
public class TripSetting extends ModeSetting {

	/** kg of CO2 per litre of petrol and of diesel. */
	static final double PETROL_CO2 = 2.37;
	static final double DIESEL_CO2 = 2.65;

	private final String perDistance;
	private final String perHour;

	public TripSetting(Context context) {
		super("pref_Verbrauch_Co2", 16);
		perDistance = context.getString(StringIds.unit_label_16);
		perHour = context.getString(StringIds.unit_label_17);
	}

	public int getSelectedIndex() {
		return mode;
	}

	public String getUnitLabel() {
		return mode == 16 ? perDistance : perHour;
	}

	public void toggle() {
		saveValue(mode == 16 ? 17 : 16);
	}

	static double factor(boolean petrol) {
		return petrol ? PETROL_CO2 : DIESEL_CO2;
	}

	/** g/km from l/100 km. */
	public double getCo2ForSpeed(double litersPer100km, boolean petrol) {
		return litersPer100km * factor(petrol) * 10;
	}

	/** kg/h from l/h. */
	public double getCo2ForFlow(double litersPerHour, boolean petrol) {
		return litersPerHour * factor(petrol);
	}

	/** g/km over a trip; infinite before the first metre. */
	public double getCo2Value(double liters, double meters, boolean petrol) {
		if(meters == 0) return Double.POSITIVE_INFINITY;
		return liters * factor(petrol) * 1000 / (meters / 1000);
	}

	/** kg/h over a trip; infinite before the first second. */
	public double getCo2Rate(double liters, double seconds, boolean petrol) {
		if(seconds == 0) return Double.POSITIVE_INFINITY;
		return liters * factor(petrol) / (seconds / 3600);
	}

	/** g in total. */
	public double getCo2Total(double liters, boolean petrol) {
		return liters * factor(petrol) * 1000;
	}
}
