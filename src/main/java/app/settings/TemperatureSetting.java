package app.settings;

import android.content.Context;

import app.obd.StringIds;
import app.ui.Typography;

public class TemperatureSetting extends ModeSetting {
	
	private final String title;

	// 42: Celsius, 43: Fahrenheit. With no stored value, Celsius is the default regardless of locale.
	public TemperatureSetting(Context context) {
		super("pref_temps", 42);
    	title = context.getString(StringIds.temperature_title);
	}
	
	public float toFahrenheit(float value) {
		return 1.8f * value + 32; //grad Fahrenheit = grad Celsius  * 1,8 + 32
	}
	public float toCelsius(float value) {
		return (value - 32) / 1.8f; //grad Fahrenheit = grad Celsius  * 1,8 + 32
	}
	
	/**
	 * Any mode other than 42 is treated as Fahrenheit.
	 */
	public String getUnitSymbol() {
		if(mode == 42)
			return "°C";
		return "°F";
	}
	public int getMode() {
		return mode;
	}

	/**
	 * Input is in Celsius and is converted only for display. Example: 20 shows as 68 in
	 * Fahrenheit.
	 */
	public String formatTemperature(float value) {
		if(mode == 42)
			return Typography.integerFormat.format(value);
		return Typography.integerFormat.format(toFahrenheit(value));
	}
	public void setCelsius() {
		saveValue(42);
	}

//******************************** names the screens use **********************
	public String getShortUnit() {
		return getUnitSymbol();
	}
	public String getUnitName() {
		return getUnitSymbol();
	}
	public String getLabel() {
		return getUnitSymbol();
	}
	public int getUnitCode() {
		return mode;
	}
	public int getCode() {
		return mode;
	}
	public String format(float celsius) {
		return formatTemperature(celsius);
	}
	/** A value in the chosen unit, in Celsius. */
	public float fromDisplay(float value) {
		if(mode == 42)
			return value;
		return toCelsius(value);
	}
	public float convertLimit(float value) {
		return fromDisplay(value);
	}
	public String getName() {
		return title;
	}
	public String getNameAt(int celsius) {
		return formatTemperature(celsius);
	}
}
