/*
 * Gauge item for the reading's coolant temperature, polled through fast id 15 and enabled when the
 * car reports coolant support. It switches on the profile's units code in the same way as the
 * intake item. Code 42 keeps -40 to 120 with the narrow labels. Any other code converts -40, 280
 * and the resting 0 through convertLimit and uses the wide labels. The centre, upper and lower
 * texts come from the same units object.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

import java.util.Set;

public class TemperatureItem extends GaugeItem {
    private final static String[] labelsNarrow = new String[]{"-40", "-20", "0", "20", "40", "60", "80", "100", "120"};
    private final static String[] labelsWide = new String[]{"-40", "0", "40", "80", "120", "160", "200", "240", "280"};
    boolean enabled = false;
    private final String title;

    public TemperatureItem(Context context, CarObject car) {
        super(2);
        this.enabled = car.getPidSupport().findCoolant() > 0;
        this.title = context.getString(Strings.TEMPERATURE_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(15);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getCoolantTemp();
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
        // The limits are fixed under code 42 and converted otherwise. getMinValue and
        // getCurrentValue follow the same two branches.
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
        return labelsWide;
    }

    @Override
    public double getCurrentValue() {
        if (BaseApplication.getVehicleProfile().units.getCode() == 42) return 0;
        // Zero is converted like the limits, so the resting point sits on the same scale as they
        // do.
        return BaseApplication.getVehicleProfile().units.convertLimit(0);
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().units.format((float) this.getValue());
    }
}
