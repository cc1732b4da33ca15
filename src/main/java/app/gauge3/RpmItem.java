/*
 * Gauge item that reads the reading's catalyst temperature through fast id 7 and is enabled when
 * the car reports catalyst temperature support. Range, labels and texts follow the profile's
 * units. Code 42 uses 200 to 1000 directly; any other code converts 400 and 2000 through
 * convertLimit and shows the higher labels.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

import java.util.Set;

public class RpmItem extends GaugeItem {
    /**
     * Nine labels in steps of 100 from 200 to 1000. The high set steps by 200 from 400 to 2000.
     */
    private final static String[] labelsLow = new String[]{"200", "300", "400", "500", "600", "700", "800", "900", "1000"};
    private final static String[] labelsHigh = new String[]{"400", "600", "800", "1000", "1200", "1400", "1600", "1800", "2000"};
    boolean enabled = false;
    private final String title;

    public RpmItem(Context context, CarObject car) {
        super(6);
        this.enabled = car.getPidSupport().findCatTemp() > 0;
        this.title = context.getString(Strings.RPM_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(7);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getCatTemp();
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
        if (BaseApplication.getVehicleProfile().units.getCode() == 42) return 1000;
        return BaseApplication.getVehicleProfile().units.convertLimit(2000);
    }

    @Override
    public double getMinValue() {
        if (BaseApplication.getVehicleProfile().units.getCode() == 42) return 200;
        return BaseApplication.getVehicleProfile().units.convertLimit(400);
    }

    @Override
    public ClockFace.FaceType getFaceType() {
        return ClockFace.FaceType.vier_acht;
    }

    @Override
    public String[] getLabels() {
        if (BaseApplication.getVehicleProfile().units.getCode() == 42)
            return labelsLow;
        return labelsHigh;
    }

    @Override
    public double getCurrentValue() {
        // Rests at the minimum, so it follows the same units branch: 200 under code 42,
        // convertLimit(400) otherwise.
        return this.getMinValue();
    }

    @Override
    public String getLowerText() {
        return BaseApplication.getVehicleProfile().units.format((float) this.getValue());
    }
}
