/*
 * Gauge item for engine rpm, enabled when the car reports rpm support and polled through fast id
 * 1. The scale is fixed at 0 to 8000 whatever the profile is. Only the texts above and below the
 * dial are formatted and labelled by the profile's frequency object.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

import java.util.Set;

public class FrequencyItem extends GaugeItem {
    /**
     * Nine labels in thousands: on the 0-8000 scale each step of one label covers 1000, so "3"
     * marks 3000.
     */
    private static final String[] labels = { "0", "1", "2", "3", "4", "5", "6", "7", "8" };
    boolean enabled = false;
    private final String title;

    public FrequencyItem(Context context, CarObject car) {
        super(3);
        this.enabled = car.getPidSupport().findRpm() > 0;
        this.title = context.getString(Strings.FREQUENCY_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(1);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getRpm();
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getCenterText() {
        return BaseApplication.getVehicleProfile().frequency.getLabel();
    }

    @Override
    public String getUpperText() {
        return BaseApplication.getVehicleProfile().frequency.format((float) nearestBound());
    }

    @Override
    public double getMaxValue() {
        // Not passed through the profile, unlike the formatted texts.
        return 8000;
    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public ClockFace.FaceType getFaceType() {
        return ClockFace.FaceType.vier_acht;
    }

    @Override
    public String[] getLabels() {
        return labels;
    }

    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().frequency.format((float) this.getValue());
    }
}
