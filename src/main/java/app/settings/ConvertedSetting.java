package app.settings;

/**
 * A mode setting whose values come in one unit and are shown converted into the chosen unit,
 * rounded to whole numbers.
 */
public abstract class ConvertedSetting extends ModeSetting {

	private final String title;

	ConvertedSetting(String key, int defaultMode, String title) {
		super(key, defaultMode);
		this.title = title;
	}

	public abstract String getUnitName();

	/** From the unit the values come in into the chosen unit. */
	public abstract double convert(double value);

	public abstract void toggle();

	public String getTitle() {
		return title;
	}

	public int getType() {
		return mode;
	}

	public String format(float value) {
		return Integer.toString((int) Math.round(convert(value)));
	}

	/** Rounded up to a multiple of step in the chosen unit. */
	public String format(float value, int step) {
		return Integer.toString(SettingsManager.roundUpToMultiple((float) convert(value), step));
	}

	public String getLabel() {
		return getUnitName();
	}
	public String getUnit() {
		return getUnitName();
	}
	public String label() {
		return getUnitName();
	}
	/** A click on the dial switches the unit. */
	public void reset() {
		toggle();
	}
	public String unitLabel() {
		return getUnitName();
	}
	public String formatValue(float value) {
		return format(value);
	}
	public String formatScale(float value, int step) {
		return format(value, step);
	}
	/** Rounded up to a multiple of 10 in the chosen unit, given back in the unit the values come in. */
	public float roundRange(float value) {
		double factor = convert(1);
		return (float) (SettingsManager.roundUpToMultiple((float) (value * factor), 10) / factor);
	}
}
