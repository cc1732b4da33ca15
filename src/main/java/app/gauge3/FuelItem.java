/*
 * Gauge item that reads the torque value of each reading and is enabled by the car's checker. It
 * is polled through live id 12 rather than a fast id. Its maximum is the car's torque, captured
 * once in the constructor. It draws no labels and reports itself as special, so code that checks
 * isSpecial can treat it apart from the fixed-scale items.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

import java.util.Set;

public class FuelItem extends GaugeItem {
    boolean enabled = false;
    /**
     * Read only in the constructor, so a later change of the car's torque does not move the
     * maximum.
     */
    int maxValue;
    private final String title;

    public FuelItem(Context context, CarObject car) {
        super(16);
        this.enabled = car.getChecker().isSupported();
        this.maxValue = car.getTorque();
        this.title = context.getString(Strings.FUEL_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        livePids.add(12);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return (float) reading.getTorque();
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
    public boolean isSpecial() {
        return true;
    }

    @Override
    public String getCenterText() {
        return BaseApplication.getVehicleProfile().fuel.getLabel();
    }

    @Override
    public String getUpperText() {
        return BaseApplication.getVehicleProfile().fuel.format((float) nearestBound());
    }

    @Override
    public double getMaxValue() {
        return this.maxValue;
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
        // This face gets no tick labels.
        return null;
    }

    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().fuel.format((float) this.getValue());
    }
}
