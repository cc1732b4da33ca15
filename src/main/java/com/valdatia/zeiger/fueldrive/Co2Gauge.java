/*
 * Gauge for CO2 per distance on a 0 to 800 scale. FuelDrive sets it live through setValue2, and
 * the trip panel asks it for the trip figure through formatReading. Negative input marks the
 * reading invalid, so the lower text is a dash. Infinite input pins the needle at 800, shown as
 * 800+.
 */
package com.valdatia.zeiger.fueldrive;

import app.application.BaseApplication;
import app.clock.ClockFace.FaceType;
import app.ui.Typography;

public class Co2Gauge extends BaseGauge {
	boolean invalidValue = false;
	private static final String[] scaleLabels = { "0", "100", "200", "300", "400", "500", "600", "700", "800" };

	@Override
	public double getCurrentValue() {
		return 0;
	}

	@Override
	public String getLowerText() {
		if (invalidValue)
			return "-";
		else if (getValue() == getMaxValue())
			return "800+";
		else
			return Typography.integerFormat.format(getValue()).replace(",", ".");
	}

	@Override
	public String getCenterText() {
		return BaseApplication.getVehicleProfile().flowModel.getUnitLabel();
	}

	@Override
	public String getUpperText() {
		if (nearestBound() == getMaxValue())
			return "800+";
		else
			return Typography.integerFormat.format(nearestBound()).replace(",", ".");
	}

	@Override
	public double getMaxValue() {
		return 800.0;
	}

	@Override
	public double getMinValue() {
		return 0.0;
	}

	@Override
	public FaceType getFaceType() {
		return FaceType.vier_acht;
	}

	@Override
	public String[] getLabels() {
		return scaleLabels;
	}

	@Override
	public String formatReading(double time, double distanceMeters, double totalFuel) {
		double emisPerDistance = BaseApplication.getVehicleProfile().flowModel
				.getCo2Value(totalFuel, distanceMeters, BaseGauge.petrol);

		// At or above 800 the number is replaced, e.g. 950 reads 800+.
		if (emisPerDistance == Double.POSITIVE_INFINITY)
			// 0 km Strecke
			return "0.0";
		else if (emisPerDistance >= getMaxValue())
			return "800+";
		else
			return Typography.integerFormat.format(emisPerDistance);
	}

	@Override
	public void setValue2(double value) {
		// NaN clears the invalid mark and only calls syncValue; the early return keeps it away
		// from setValue.
		if (Double.isNaN(value)) {
			invalidValue = false;
			syncValue();
			return;
		}

		// FuelDrive sends -1 when the sampled consumption is NaN or infinite, so any negative
		// value means invalid.
		if (value < 0.0) {
			invalidValue = true;
			syncValue();
		} else {
			invalidValue = false;
			if (Double.isInfinite(value))
				setValue(getMaxValue());
			else
				setValue(value);
		}
	}
}
