/*
 * Gauge fed with 100 divided by consumption and drawn on a negated scale from -24 to 0, so the
 * labels run from 24 down to 0. The texts negate the value back for display. Infinite input pins
 * the needle at -24, shown as 24+, and NaN or negative input only calls syncValue.
 */
package com.valdatia.zeiger.fueldrive;

import app.application.BaseApplication;
import app.clock.ClockFace.FaceType;
import app.ui.Typography;

public class FuelRangeGauge extends BaseGauge {
	private static final String[] scaleLabels = { "24", "21", "18", "15", "12", "9", "6", "3", "0" };

	@Override
	public double getCurrentValue() {
		return 0;
	}

	@Override
	public String getLowerText() {
		if (getValue() == getMinValue())
			return "24+";
		else
			return Typography.oneDecimalFormat.format(-getValue()).replace(",", ".");
	}

	@Override
	public String getCenterText() {
		return BaseApplication.getVehicleProfile().fuelModel.getLabel();
	}

	@Override
	public String getUpperText() {
		if (nearestBound() == getMinValue())
			return "24+";
		else
			return Typography.oneDecimalFormat.format(-nearestBound()).replace(",", ".");
	}

	@Override
	public double getMaxValue() {
		return 0.0;
	}

	@Override
	public double getMinValue() {
		return -24.0;
	}

	@Override
	public FaceType getFaceType() {
		return FaceType.zwei_acht;
	}

	@Override
	public String[] getLabels() {
		return scaleLabels;
	}

	@Override
	public String formatReading(double time, double distanceMeters, double totalFuel) {
		double r = BaseApplication.getVehicleProfile().fuelModel.getRate(distanceMeters, totalFuel);

		if (r == Double.POSITIVE_INFINITY)
			return "24+";
		else {
			// Unlike the live texts, the trip text has no upper cap, e.g. 30.4 is shown as 30.4,
			// not as 24+.
			return Typography.oneDecimalFormat.format(r).replace(",", ".");
		}
	}

	@Override
	public void setValue2(double value) {
		if (Double.isNaN(value) || value < 0.0)
			syncValue();
		else if (Double.isInfinite(value))
			setValue(getMinValue());
		else
			setValue(-value);
	}
}
