package app.clock;

import android.os.Handler;
import android.os.Message;

import app.prefs.PrefValue;

/**
 * Base class for all dynamic gauges on the dial. 
 *
 * For every real value change a low and high "extreme" value is recorded.
 * After a delay, these extremes are settled back to the current value.
 */
public abstract class AnimatedGauge implements PrefValue.ChangeListener
{
	private final PrefValue.IntPref model;
	private int animationDelay = 1000;
	protected boolean active = false;
	final double[] positions = new double[3];

	protected double value = 0;
	protected double lowest = 0;
	protected double highest = 0;

	/**
	 * getCurrentValue is called from this constructor, before any subclass fields are initialized.
	 */
	public AnimatedGauge(PrefValue.IntPref model) {
		this.model = model;
		model.addListener(this);
		updateStyle(model.getValue());

		init();
	}

	/** settle delay in ms for the model's setting; 0 disables settling **/
	public static final int animationDelayFor(int skinVariant) {
		switch (skinVariant) {
			case 18:
				return 5000;
			case 19:
				return 10000;
			case 21:
				return 1000;
			default:
				return 0;
		}
	}

	public static final double clamp01(double d) {
		return Math.min(1.0, Math.max(0.0, d));
	}

	private void updateStyle(int skinVariant) {
		animationDelay = animationDelayFor(skinVariant);
		resetExtremes();
	}

	/** sets the real value, clamped to the gauge's range. */
	public final void setValue(double d) {
		// NaN is ignored and the previous value stays; anything else is clamped to [getMinValue(),
		// getMaxValue()].
		if (Double.isNaN(d)) return;

		this.value = d;

		if (value < getMinValue()) {
			value = getMinValue();
		}
		if (value > getMaxValue()) {
			value = getMaxValue();
		}

		updateExtremes();
	}

	public void detachListener() {
		model.removeListener(this);
	}


	////////// human-readable text output

	public abstract String getLowerText();

	public abstract String getCenterText();

	public abstract String getUpperText();


	//// positioning

	public double normalize(double d) {
		// Example: range 0..200 maps 50 to 0.25 and 250 to 1.0; min and max must differ.
		return clamp01((d - getMinValue()) / (getMaxValue() - getMinValue()));
	}

	protected final double nearestBound() {
		// Ties go to highest.
		return (Math.abs(getCurrentValue() - lowest) > Math.abs(getCurrentValue() - highest))
				? lowest : highest;
	}

	public abstract double getCurrentValue();

	public double[] getPositions() {
		positions[0] = normalize(lowest);
		positions[1] = normalize(getCurrentValue());
		positions[2] = normalize(highest);

		return positions;
	}


	/** provides the text labels for the dial face/inside of the ring **/
	public abstract String[] getLabels();

	public abstract ClockFace.FaceType getFaceType();

	public abstract double getMinValue();

	public abstract double getMaxValue();

	//////// UI-specific styling options

	public boolean isMirrored() {
		return false;
	}

	@Override
	public void onChanged(PrefValue jpref) {
		updateStyle(model.getValue());
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 settles the low extreme and any other message the high one; they are
			// queued separately so each side can be cancelled on its own.
			if (msg.what == 0) {
				settleLow();
			} else {
				settleHigh();
			}
		}
	};

	public final void init() {
		resetExtremes();
		syncValue();
	}

	final void settleLow() {
		lowest = getCurrentValue();

		handler.removeMessages(0);
		updateExtremes();
	}

	public final void resetExtremes() {
		highest = lowest = getCurrentValue();

		handler.removeMessages(0);
		handler.removeMessages(1);
		updateExtremes();
	}

	final void settleHigh() {
		highest = getCurrentValue();

		handler.removeMessages(1);
		updateExtremes();
	}

	protected final double getValue() {
		return value;
	}

	/** normalized position of the needle **/
	public double getProgress() {
		return normalize(getValue());
	}

	/** sets the real value to the current value. */
	public final void syncValue() {
		value = getCurrentValue();
	}

	/**
	 * update value for the dial position, if the real value has higher/lower
	 * extremes, call this method after changes to value
	 * extreme values is interpreted as high and low values for animation
	 */
	protected void updateExtremes() {
		// A value below the current one can only push lowest down, otherwise only highest up; a
		// pending settle for that side is replaced, restarting the delay.
		if (value < getCurrentValue()) {
			if (value < lowest) {
				// animate downwards
				lowest = value;

				handler.removeMessages(0);

				// settle only when a delay is set
				if (animationDelay > 0) {
					handler.sendEmptyMessageDelayed(0, animationDelay);
				}
			}
		} else if (value > highest) {
			// animate upwards
			highest = value;

			handler.removeMessages(1);

			// settle only when a delay is set
			if (animationDelay > 0) {
				handler.sendEmptyMessageDelayed(1, animationDelay);
			}
		}
	}
}
