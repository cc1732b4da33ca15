/*
 * Gauge for CO2 per unit of time on a 0 to 80 scale, fed from the sampled fuel flow by FuelDrive
 * and formatted for the trip total through formatReading. It has no invalid state: NaN or negative
 * input only calls syncValue, and positive infinity goes straight to setValue.
 */
package com.valdatia.zeiger.fueldrive;

import app.application.BaseApplication;
import app.clock.ClockFace.FaceType;
import app.ui.Typography;

public class Co2RateGauge extends BaseGauge {
	private static final String[] scaleLabels = { "0", "10", "20", "30", "40", "50", "60", "70", "80" };

	@Override
	public double getCurrentValue() {
		return 0;
	}

	@Override
	public String getLowerText() {
		// One decimal is shown with any comma swapped for a point, so 12,5 from a comma locale
		// shows as 12.5.
		if (getValue() == getMaxValue())
			return "80+";
		else
			return Typography.oneDecimalFormat.format(getValue()).replace(",", ".");
	}

	@Override
	public String getCenterText() {
		return BaseApplication.getVehicleProfile().flowModel.getUnitLabel();
	}

	@Override
	public String getUpperText() {
		if (nearestBound() == getMaxValue())
			return "80+";
		else
			return Typography.oneDecimalFormat.format(nearestBound()).replace(",", ".");
	}

	@Override
	public double getMaxValue() {
		return 80;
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
		double emisPerTime = BaseApplication.getVehicleProfile().flowModel.getCo2Rate(totalFuel, time, BaseGauge.petrol);

		// An infinite rate reads 0.0 and anything from 80 up reads 80+, e.g. 95.3 gives 80+.
		if (emisPerTime == Double.POSITIVE_INFINITY)
			return "0.0";
		else if (emisPerTime >= getMaxValue())
			return "80+";
		else
			return Typography.oneDecimalFormat.format(emisPerTime).replace(",", ".");
	}

	@Override
	public void setValue2(double value) {
		if (Double.isNaN(value) || value < 0.0)
			syncValue();
		else
			setValue(value);
	}
}
