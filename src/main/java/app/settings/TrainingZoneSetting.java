package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Altitude unit: follows the distance choice (8 m, 9 ft). Values come in metres.
 */
public class TrainingZoneSetting extends ModeSetting {

	private final AltitudeSettings names;

	public TrainingZoneSetting(Context context, AltitudeSettings names) {
		super("pref_Strecke", 8);
		this.names = names;
	}

	/** The default is written by the distance setting, which owns the same key. */
	@Override
	void load(SharedPreferences sp) {
		mode = sp.getInt(key, 8);
	}

	public String getUnit() {
		return mode == 8 ? names.getUnit() : names.getUnitAlt();
	}

	public String getLabel() {
		return names.getUnitLong();
	}

	public float convert(float meters) {
		return mode == 8 ? meters : meters * 3.28084f;
	}

	public String format(float meters) {
		return Integer.toString(Math.round(convert(meters)));
	}

	public String label() {
		return names.getTitle();
	}
	public String unitLabel() {
		return getUnit();
	}
	public String getTitle() {
		return names.getTitle();
	}
	/** "min - max" in the chosen unit. */
	public String formatRange(float max, float min) {
		return format(min) + " - " + format(max);
	}
	/** A tap on the tile switches the unit (shared with distances). */
	public void reset() {
		saveValue(mode == 8 ? 9 : 8);
	}
}
