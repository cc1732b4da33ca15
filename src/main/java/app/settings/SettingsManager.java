/*
 * Builds every unit setting once and exposes each under its own field and under many alias fields
 * that point at the same objects. It keeps the preference-backed ones in a list and registers
 * itself as a SharedPreferences change listener before loading them, so defaults written during
 * load return through onSharedPreferenceChanged. Each change is offered to the listed settings in
 * order, and a real change notifies the weakly held ChangeListeners with that setting's key.
 * Static helpers round scale maxima and map stored mode codes to labels.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.obd.StringIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/** 
 * This class contains access to unit descriptions and points to specialized 
 * wrappers that can do unit conversions.
 * 
 */
public final class SettingsManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final DistanceSetting distance;
	public final SpeedSetting speed;
	public final PaceSetting pace;
	public final AltitudeSettings altitude;
	public final PressureSetting pressure;
	public final WindSetting wind;
	public final PowerSetting power;
	public final TimerSetting timer;
	public final LabelFormatter labels;
	public final DurationFormatter durationFormat;
	public final CadenceSetting cadence;
	public final HeartRateSetting heartRate;
	public final FuelConsumptionSetting fuel;
	public final TrainingZoneSetting trainingZone;
	public final TripSetting trip;
	public final TemperatureSetting temperature;
	// The names the screens use for the settings above.
	public final SpeedSetting speedUnit, speedFormat, quarterMile, labelFormatter, positionFormat, scaledValueFormat, displayA;
	public final DistanceSetting distanceUnit, distanceFormat, distanceSetting, distanceModel, unitSettings, speedFormatter, braking,
			formatter, displayD, averages;
	public final FuelConsumptionSetting fuelConsumption, fuelModel, economy;
	public final TemperatureSetting temperatureUnit, units;
	public final PressureSetting pressureUnit;
	public final PowerSetting powerUnit, powerFormat, secondaryDial, leftMeter, rpmFormat, quantityFormat, displayG;
	public final TimerSetting torque, torqueUnit, primaryDial, rightMeter, cadenceFormat, rangeFormat, rate, displayF;
	public final PaceSetting rpm, rpmUnit, loadFormat, formattedValueFormat, frequency;
	public final WindSetting throttle, percentFormat;
	public final CadenceSetting longitudinal, acceleration, accelerationY, rightDisplay, displayUnit, inclineFormat, decibelFormat, offset,
			longAccelUnit;
	public final HeartRateSetting lateral, leanFormat, gForce, accelerationX, leftDisplay, accelerationFormat, magnitudeFormat, displayI,
			lateralAccelUnit;
	public final TripSetting flowModel;
	public final TrainingZoneSetting altitudeFormat, displayL;
	public final GearSetting gear, suffix, signedValueFormat, names;
	public final DurationFormatter texts;
	public final CurrencySetting summaryModel;
	protected boolean german = false;
	/**
	 * Only the preference-backed settings go in here; the list order is the order in which load
	 * runs and changes are offered.
	 */
	private ArrayList settings = new ArrayList(20);
	
	/**
	 * The constructor instantiates all unit settings (mi / km, ft /m...)
	 * and registers itself with the PreferenceManager
	 */
	public SettingsManager(Context c, boolean healthPackage) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// Sets the static flag before any load call, because the speed and distance settings read
		// it to pick their defaults; only the exact de or de_DE locales match.
		if(Locale.getDefault().equals(Locale.GERMANY) || Locale.getDefault().equals(Locale.GERMAN)) {
			BasePreference.germanLocale = true;
			german = true;
		}
		// Duration, altitude, pace, labels, wind, gear and currency are not added to the list, so
		// this manager neither loads them nor passes them preference changes.
		durationFormat = new DurationFormatter();
		altitude = new AltitudeSettings(c);
		pace = new PaceSetting(c);
		labels = new LabelFormatter(c);
		wind = new WindSetting(c);
		speed = new SpeedSetting(c);
		settings.add(speed);
		power = new PowerSetting(c);
		settings.add(power);
    	distance = new DistanceSetting(c);
    	settings.add(distance);
    	timer = new TimerSetting(c);
    	settings.add(timer);
		cadence = new CadenceSetting(c);
		settings.add(cadence);
		heartRate = new HeartRateSetting(c);
		settings.add(heartRate);
		fuel = new FuelConsumptionSetting(c, healthPackage);
		settings.add(fuel);
		trip = new TripSetting(c);
		settings.add(trip);
		temperature = new TemperatureSetting(c);
		settings.add(temperature);
    	pressure = new PressureSetting(c);
    	settings.add(pressure);
    	// The training-zone setting receives the altitude instance, so altitude has to be built
    	// first.
    	trainingZone = new TrainingZoneSetting(c, altitude);
    	settings.add(trainingZone);

		// The aliases are the same objects, not copies, so a mode change on one shows through
		// every name.
		speedUnit = speedFormat = quarterMile = labelFormatter = positionFormat = scaledValueFormat = displayA = speed;
		distanceUnit = distanceFormat = distanceSetting = distanceModel = unitSettings = speedFormatter = braking = distance;
		formatter = displayD = averages = distance;
		fuelConsumption = fuelModel = economy = fuel;
		temperatureUnit = units = temperature;
		pressureUnit = pressure;
		powerUnit = powerFormat = secondaryDial = leftMeter = rpmFormat = quantityFormat = displayG = power;
		torque = torqueUnit = primaryDial = rightMeter = cadenceFormat = rangeFormat = rate = displayF = timer;
		rpm = rpmUnit = loadFormat = formattedValueFormat = frequency = pace;
		throttle = percentFormat = wind;
		longitudinal = acceleration = accelerationY = rightDisplay = displayUnit = inclineFormat = decibelFormat = offset = longAccelUnit = cadence;
		lateral = leanFormat = gForce = accelerationX = leftDisplay = accelerationFormat = magnitudeFormat = displayI = lateralAccelUnit = heartRate;
		flowModel = trip;
		altitudeFormat = displayL = trainingZone;
		gear = suffix = signedValueFormat = names = new GearSetting(c);
		texts = durationFormat;
		summaryModel = new CurrencySetting(c);

		// Registered before load, so the defaults that load writes through saveValue come back
		// through onSharedPreferenceChanged and set the mode fields.
		sp.registerOnSharedPreferenceChangeListener(this);
		for(BasePreference p : (ArrayList<BasePreference>)settings) 
			p.load(sp);
	}

	/**
	 * Round a float value up to next multiple of an int factor
	 * @return eg. 99245 rounded up to int 100000
	 */
	public static int roundUpToMultiple(float value, int factor) {
		// Casts the ceiling to int. 1234 with factor 500 has remainder 234 and becomes 1500.
		return (int)ceilToMultiple(value, factor);
	}
	public static float ceilToMultiple(float value, float factor) {
		// An exact multiple is returned as it is: 7.5 with 2.5 stays 7.5, while 8 gives 10.
		float mod = value % factor;
		if(mod == 0)
			return value;
		else
			return value + (factor - mod);
	}
	public static float roundToMultiple(float value, float factor) {
		float mod = value % factor;
		// Rounds to the nearest multiple, with ties going up: 74 with 10 gives 70, and 75 gives
		// 80.
		if(mod < 0.5 * factor)
			return value - mod;
		else
			return value + (factor - mod);
	}
	public static float ceilToMultipleInt(float value, int factor) {
		return roundUpToMultiple(value, factor);
	}
	public static float roundToHundreds(float origValue) {
		// Snaps to half-hundreds: a remainder under 30 drops to the hundred, over 70 rises to the
		// next one, anything else lands on the fifty. So 1234 gives 1200, 1260 gives 1250 and 1275
		// gives 1300.
		float mod = origValue % 100;
		int roundedValue = 0;
		if(mod < 30)
			roundedValue = (((int)(origValue / 100)) * 100);
		else if(mod > 70)
			roundedValue = (((int)(origValue / 100)) * 100) + 100;
		else
			roundedValue = (((int)(origValue / 100)) * 100) + 50;
		
		return roundedValue;
	}
	
	public static String getLabelForId(int id, Context c) {
		// The ids are the mode codes the settings store, such as 1 and 2 for speed, 8 and 9 for
		// distance, 12 to 15 for fuel and 42 and 43 for temperature; unknown ids give an empty
		// string.
		switch(id) {
		case 1: return c.getString(StringIds.speed_metric);
		case 2: return c.getString(StringIds.speed_imperial);
		case 3: return c.getString(StringIds.unit_label_3);
		case 4: return c.getString(StringIds.unit_label_4);
		case 5: return c.getString(StringIds.unit_label_5);
		case 6: return c.getString(StringIds.unit_label_6);
		case 7: return c.getString(StringIds.unit_label_7);
		case 8: return c.getString(StringIds.distance_meters);
		case 9: return c.getString(StringIds.distance_feet);
		case 10: return c.getString(StringIds.unit_label_10);
		case 11: return c.getString(StringIds.unit_label_11);
		case 12: return c.getString(StringIds.fuel_mode_12);
		case 13: return c.getString(StringIds.fuel_mode_13);
		case 14: return c.getString(StringIds.fuel_mode_14);
		case 15: return c.getString(StringIds.fuel_mode_15);
		case 16: return c.getString(StringIds.unit_label_16);
		case 17: return c.getString(StringIds.unit_label_17);
		case 18: return "5s";
		case 19: return "10s";
		case 20: return c.getString(StringIds.unit_label_20);
		case 21: return "1s";
		case 40: return c.getString(StringIds.unit_label_40);
		case 41: return c.getString(StringIds.unit_label_41);
		case 42: return "°C";
		case 43: return "°F";
		case 44: return "bar";
		case 45: return "psi";
		
		default: return "";
		}
	}

	/**
	 * Holds WeakReferences, so a registered listener can still be garbage-collected; collected
	 * entries are pruned as the list is walked.
	 */
	ArrayList listeners = new ArrayList();
	
	/**
	 * Calls back synchronously in registration order; an entry whose referent is gone is removed
	 * through the iterator so the walk can continue.
	 */
	void notifyListeners(String key) {
		Iterator<WeakReference> it = listeners.iterator();
		while(it.hasNext()) {
			WeakReference wr = it.next();
			Object element = wr.get();
			if (element == null)
				it.remove();
			else
				((ChangeListener)element).onSettingChanged(key);
        }
	}
	
	public void addListener(ChangeListener listener) {	
		// Null is ignored, but the same listener added twice is stored twice and called twice.
		if(listener == null)
			return;
		listeners.add(new WeakReference(listener));
	}
	
	public void addDataListener(ChangeListener listener) {
		addListener(listener);
	}

	public void removeDataListener(ChangeListener listener) {
		removeListener(listener);
	}

	/**
	 * Removes every entry holding this exact listener, and any collected entries, as it walks.
	 */
	public void removeListener(ChangeListener listener) {	
		Iterator<WeakReference> it = listeners.iterator();
		while(it.hasNext()) {
			WeakReference wr = it.next();
			Object element = wr.get();
			if (element == null || element == listener)
				it.remove();
        }
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// For each listed setting, -1 means the key is not its own, 0 means the value did not
		// change and ends the loop, and 1 notifies listeners with the setting's own key.
		for(BasePreference p : (ArrayList<BasePreference>)settings) {
			int changeCode = p.applyChange( sp,  key);
			if(changeCode < 0) continue;
			if(changeCode == 0) return;
			notifyListeners(p.key);
		}
	}
	
	//****************************************************************************
	public interface ChangeListener {
		public void onSettingChanged(String key);
	}
	
}
