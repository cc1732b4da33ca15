/*
 * Gauge item that reads the reading's intake temperature, polled through fast id 6, and draws it
 * on a scale chosen by the profile's units. Units code 42 uses fixed limits of -40 to 120 with the
 * narrow labels. Any other code passes -40, 280 and the resting value 0 through convertLimit and
 * shows the wide labels. The texts above and below the needle are formatted by the same units
 * object, so labels, limits and texts all follow the profile read on each call.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

import java.util.Set;

public class CoolantTempItem extends GaugeItem {
    private final static String[] labelsNarrow = new String[]{"-40", "-20", "0", "20", "40", "60", "80", "100", "120"};
    private final static String[] labelsWide = new String[]{"-40", "0", "40", "80", "120", "160", "200", "240", "280"};
    boolean enabled = false;
    private final String title;

    public CoolantTempItem(Context context, CarObject car) {
        super(5);
        // Enabled when intake air temperature support is reported above 0.
        this.enabled = car.getPidSupport().findIntakeTemp() > 0;
        this.title = context.getString(Strings.COOLANT_TEMP_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(6);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getIntakeTemp();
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
        return BaseApplication.getVehicleProfile().units.getLabel();
    }

    @Override
    public String getUpperText() {
        return BaseApplication.getVehicleProfile().units.format((float) nearestBound());
    }

    @Override
    public double getMaxValue() {
        // Under code 42 the limits are used as they stand; otherwise each one is converted. Min,
        // max and current value all branch on the same check, so they stay on one scale.
        if (BaseApplication.getVehicleProfile().units.getCode() == 42) return 120;
        return BaseApplication.getVehicleProfile().units.convertLimit(280);
    }

    @Override
    public double getMinValue() {
        if (BaseApplication.getVehicleProfile().units.getCode() == 42) return -40;
        return BaseApplication.getVehicleProfile().units.convertLimit(-40);
    }

    @Override
    public ClockFace.FaceType getFaceType() {
        return ClockFace.FaceType.vier_acht;
    }

    @Override
    public String[] getLabels() {
        if (BaseApplication.getVehicleProfile().units.getCode() == 42)
            return labelsNarrow;
        // The wide set spans -40 to 280 in steps of 40 and the narrow set -40 to 120 in steps of
        // 20, nine entries each.
        return labelsWide;
    }

    @Override
    public double getCurrentValue() {
        if (BaseApplication.getVehicleProfile().units.getCode() == 42) return 0;
        return BaseApplication.getVehicleProfile().units.convertLimit(0);
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().units.format((float) this.getValue());
    }
}
