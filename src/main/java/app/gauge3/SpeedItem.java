/*
 * Gauge item that reads each reading's speed in km/h through fast id 3 and is enabled when the car
 * reports speed support. The profile's speed object decides the scale. When isWide is true, the
 * limit 280 and the 0-280 labels are used unconverted. Otherwise 160 passes through convertLimit
 * and the 0-160 labels are shown.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

import java.util.Set;

/**
 * Speedometer 0-280 or converted 0-160
 */
public class SpeedItem extends GaugeItem {
    /**
     * Nine labels in steps of 35 reach 280; the narrow set steps by 20 up to 160.
     */
    private final static String[] labelsWide = new String[]{"0", "35", "70", "105", "140", "175", "210", "245", "280"};
    private final static String[] labelsNarrow = new String[]{"0", "20", "40", "60", "80", "100", "120", "140", "160"};
    boolean enabled = false;
    private final String title;

    public SpeedItem(Context context, CarObject car) {
        super(4);
        this.enabled = car.getPidSupport().findSpeed() > 0;
        this.title = context.getString(Strings.SPEED_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(3);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getSpeedKmh();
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
        return BaseApplication.getVehicleProfile().speed.getLabel();
    }

    @Override
    public String getUpperText() {
        return BaseApplication.getVehicleProfile().speed.format((float) nearestBound());
    }

    @Override
    public double getMaxValue() {
        if (BaseApplication.getVehicleProfile().speed.isWide()) return 280;
        // getLabels makes the same isWide check, so the labels and this limit describe one scale.
        return BaseApplication.getVehicleProfile().speed.convertLimit(160);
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
        if (BaseApplication.getVehicleProfile().speed.isWide()) return labelsWide;
        return labelsNarrow;
    }

    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().speed.format((float) this.getValue());
    }
}
