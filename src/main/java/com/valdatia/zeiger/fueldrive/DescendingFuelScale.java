/*
 * Shows fuel use per 100 km on a dial whose internal range is -40 to 0, while its labels read 40
 * down to 0. setValue2 negates incoming values before storing them, so higher consumption sits
 * further toward the minimum. getUpperText and getLowerText negate the values back for display and
 * turn the minimum into "40+".
 */
package com.valdatia.zeiger.fueldrive;

import app.application.BaseApplication;
import app.clock.ClockFace;
import app.ui.Typography;

public class DescendingFuelScale extends BaseGauge {

    private static final String[] scaleLabels = new String[]{"40", "35", "30",
            "25", "20", "15", "10", "5", "0"};

    @Override public double getCurrentValue() {
        return 0;
    }

    @Override public String formatReading(double consumptionLph, double avgSpeedKmh, double fuelPerKm) {
        // Uses the reversed conversion from average speed and fuel per km. An infinite result
        // displays as "40+", but finite results above 40 are printed as they are.
        double economy = BaseApplication.getVehicleProfile().economy.toEconomyReversed(avgSpeedKmh, fuelPerKm);
        if (economy == Double.POSITIVE_INFINITY) return "40+";
        return Typography.oneDecimalFormat.format(economy).replace(",", ".");
    }

    @Override public void setValue2(double liter100km) {
        if (Double.isNaN(liter100km) || liter100km < 0) {
            syncValue();
        } else {
            // the scale runs from -40 to 0, so values are negated
            if (Double.isInfinite(liter100km)) {
                setValue(getMinValue());
            } else {
                setValue(-liter100km);
            }
        }
    }

    @Override public String getCenterText() {
        return BaseApplication.getVehicleProfile().economy.label();
    }

    @Override public String getUpperText() {
        // The minimum of -40 stands for 40 or more, hence "40+"; other bounds are negated back to
        // positive text.
        if (nearestBound() == getMinValue()) {
            return "40+";
        } else {
            return Typography.oneDecimalFormat.format(-nearestBound()).replace(",", ".");
        }
    }

    @Override public String getLowerText() {
        if (getValue() == getMinValue()) {
            return "40+";
        } else {
            return Typography.oneDecimalFormat.format(-getValue()).replace(",", ".");
        }
    }

    @Override public double getMaxValue() {
        return 0.0d;
    }

    @Override public double getMinValue() {
        return -40.0d;
    }

    @Override public ClockFace.FaceType getFaceType() {
        return ClockFace.FaceType.vier_acht;
    }

    @Override public String[] getLabels() {
        return scaleLabels;
    }

}
