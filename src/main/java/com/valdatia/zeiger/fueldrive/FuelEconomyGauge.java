/*
 * Gauge for consumption on a 0 to 40 scale. FuelDrive feeds it the sampled value, and the trip
 * panel asks it for the trip average through formatReading. When the static cap flag is set, both
 * the needle and the trip text stop at 29.5; otherwise the text shows 40+ from 40 up. A negative
 * input, sent as -1 for unusable samples, shows a dash.
 */
package com.valdatia.zeiger.fueldrive;

import app.application.BaseApplication;
import app.clock.ClockFace.FaceType;
import app.ui.Typography;

public class FuelEconomyGauge extends BaseGauge {
	boolean invalidValue = false;
	private static final String[] scaleLabels = { "0", "5", "10", "15", "20", "25", "30", "35", "40" };

	@Override
	public double getCurrentValue() {
		return 0;
	}

	@Override
	public String getLowerText() {
		if (invalidValue)
			return "-";
		else if (getValue() == getMaxValue())
			return "40+";
		else
			return Typography.oneDecimalFormat.format(getValue()).replace(",", ".");
	}

	@Override
	public String getCenterText() {
		return BaseApplication.getVehicleProfile().fuelModel.getLabel();
	}

	@Override
	public String getUpperText() {
		if (nearestBound() == getMaxValue())
			return "40+";
		else
			return Typography.oneDecimalFormat.format(nearestBound()).replace(",", ".");
	}

	@Override
	public double getMaxValue() {
		return 40.0;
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
		double literPer100km = BaseApplication.getVehicleProfile().fuelModel.getEconomy(distanceMeters, totalFuel);

		// The cap is checked before the 40 limit, so with the flag set 35.2 reads 29.5 rather than
		// 40+.
		if (literPer100km == Double.POSITIVE_INFINITY)
			// 0 km Strecke
			return "0.0";
		else if (BaseGauge.economyCapped) {
			// nur bis 29.5 möglich
			return Typography.oneDecimalFormat.format(Math.min(29.5, literPer100km)).replace(",", ".");
		} else if (literPer100km >= getMaxValue()) {
			return "40+";
		} else
			return Typography.oneDecimalFormat.format(literPer100km).replace(",", ".");
	}

	@Override
	public void setValue2(double value) {
		// NaN clears the invalid mark and only calls syncValue, setting no new value.
		if (Double.isNaN(value)) {
			invalidValue = false;
			syncValue();
		} else if (value < 0.0) {
			invalidValue = true;
			syncValue();
		} else {
			invalidValue = false;
			if (BaseGauge.economyCapped) {
				setValue(Math.min(value, 29.5));
			} else {
				setValue(value);
			}
		}
	}
}
