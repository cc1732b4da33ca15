package app.settings;

import android.content.Context;

import app.obd.StringIds;
import app.ui.Typography;

/**
 * Longitudinal acceleration: 3 m/s², 4 g. Values come in m/s².
 */
public class CadenceSetting extends ModeSetting {

	static final float GRAVITY = 9.80665f;

	private final String title;
	private final String positiveLabel;
	private final String negativeLabel;

	public CadenceSetting(Context context) {
		this(context, "pref_Laengsbeschleunigung", 3, StringIds.longitudinal_title, StringIds.longitudinal_positive,
				StringIds.longitudinal_negative);
	}

	CadenceSetting(Context context, String key, int defaultMode, int title, int positive, int negative) {
		super(key, defaultMode);
		this.title = context.getString(title);
		positiveLabel = context.getString(positive);
		negativeLabel = context.getString(negative);
	}

	public String getTitle() {
		return title;
	}

	public boolean isGForce() {
		return mode == 4;
	}

	/** The unit symbol. */
	public String getLabel() {
		return mode == 3 ? "m/s²" : "G";
	}

	public String getUnit() {
		return getLabel();
	}

	public String getPositivePrefKey() {
		return positiveLabel;
	}

	public String getNegativePrefKey() {
		return negativeLabel;
	}

	/**
	 * The sign is dropped. g values are rounded to 0.05 steps.
	 */
	public String convert(float ms2) {
		if(mode == 3)
			return Typography.oneDecimalFormat.format(Math.round(Math.abs(ms2) * 10f) / 10f);
		return Typography.twoDecimalFormat.format(SettingsManager.roundToMultiple(Math.abs(ms2 / GRAVITY), 0.05f));
	}

	public void toggle() {
		saveValue(mode == 3 ? 4 : 3);
	}

	public String format(float ms2) {
		return convert(ms2);
	}
	public String formatValue(float ms2) {
		return convert(ms2);
	}
	public String formatAcceleration(float ms2) {
		return convert(ms2);
	}
	public String accelerationUnit() {
		return getLabel();
	}
	public String label() {
		return getLabel();
	}
	/** The text of the acceleration button. */
	public String valueText() {
		return getLabel();
	}
	public boolean isMetric() {
		return !isGForce();
	}

	/**
	 * Fills five labels and returns the scale maximum in m/s²: 12, or 1.2 g.
	 */
	public float computeScale(String[] labels) {
		if(labels.length != 5)
			throw new IllegalArgumentException("array ungleich 5");
		String[] l = isGForce() ? new String[] {"0", "0.3", "0.6", "0.9", "1.2"} : new String[] {"0", "3", "6", "9", "12"};
		System.arraycopy(l, 0, labels, 0, 5);
		return isGForce() ? 1.2f * GRAVITY : 12f;
	}
	/** A click on the dial switches the unit. */
	public void refresh() {
		toggle();
	}
	public boolean isSecondary() {
		return isGForce();
	}
	public String unitLabel() {
		return getLabel();
	}
	/** g scales carry decimals. */
	public boolean usesDecimalScale() {
		return isGForce();
	}
	/** A tap on the tile switches the unit. */
	public void reset() {
		toggle();
	}
	/** The acceleration readouts are always shown. */
	public boolean isEnabled() {
		return true;
	}
	/** The unit under a maximum. */
	public String getSubtitle() {
		return getUnit();
	}
	public String getAccelTitle() {
		return positiveLabel;
	}
	public String getBrakeTitle() {
		return negativeLabel;
	}
}
