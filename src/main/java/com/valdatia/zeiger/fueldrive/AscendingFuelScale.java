/*
 * Maps a fuel economy reading onto a dial running from 0 to 40, and shows readings at or past 40
 * as "40+". formatReading converts the raw consumption through the vehicle profile's economy
 * setting. setValue2, getUpperText and getLowerText move and label the needle through the
 * inherited value and nearestBound state.
 */
package com.valdatia.zeiger.fueldrive;

import app.application.BaseApplication;
import app.clock.ClockFace;
import app.ui.Typography;

public class AscendingFuelScale extends BaseGauge {

    private static final String[] scaleLabels = new String[]{"0", "5", "10",
            "15", "20", "25", "30", "35", "40"};

    @Override public double getCurrentValue() {
        return 0;
    }

    /**
     * An infinite economy shows as "0.0", not "40+". Every text here swaps a decimal comma that a
     * locale may produce for a dot, so 12,5 reads "12.5".
     */
    @Override public String formatReading(double consumptionLph, double avgSpeedKmh, double fuelPerKm) {
        double economy = BaseApplication.getVehicleProfile().economy.toEconomy(fuelPerKm, consumptionLph);
        if (economy == Double.POSITIVE_INFINITY) return "0.0";
        if (economy >= getMaxValue()) {
            return "40+";
        } else {
            return Typography.oneDecimalFormat.format(economy).replace(",", ".");
        }
    }

    /**
     * NaN or negative input never reaches setValue; the needle is resynced through syncValue
     * instead.
     */
    @Override public void setValue2(double value) {
        if (Double.isNaN(value) || value < 0) {
            syncValue();
        } else {
            setValue(value);
        }
    }

    @Override public String getCenterText() {
        return BaseApplication.getVehicleProfile().economy.label();
    }

    @Override public String getUpperText() {
        // This is an exact comparison with 40, so only a bound sitting exactly on the maximum
        // reads "40+".
        if (nearestBound() == getMaxValue()) {
            return "40+";
        } else {
            return Typography.oneDecimalFormat.format(nearestBound()).replace(",", ".");
        }
    }

    @Override public String getLowerText() {
        // Same rule for the current value: exactly 40 prints "40+", and anything below prints with
        // one decimal.
        if (getValue() == getMaxValue()) {
            return "40+";
        } else {
            return Typography.oneDecimalFormat.format(getValue()).replace(",", ".");
        }
    }

    @Override public double getMaxValue() {
        return 40.0d;
    }

    @Override public double getMinValue() {
        return 0.0d;
    }

    @Override public ClockFace.FaceType getFaceType() {
        return ClockFace.FaceType.vier_acht;
    }

    @Override public String[] getLabels() {
        return scaleLabels;
    }

}
