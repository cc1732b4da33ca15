/*
 * Gauge item on a fixed 0-100 percent scale. It reads the reading's closed loop value through fast
 * id 14 and is enabled when the car reports calculated load support. Both texts are whole numbers
 * from the integer format.
 */
package app.gauge3;

import android.content.Context;

import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;
import app.ui.Typography;

import java.util.Set;

public class PercentItem extends GaugeItem {
    /**
     * Nine tick slots with every second one blank, so only 0, 25, 50, 75 and 100 are written. The
     * empty strings keep the slot count at nine, the same as the other items' label arrays.
     */
    private static final String[] tickLabels = { "0", "", "25", "", "50", "", "75", "", "100"};
    boolean enabled = false;
    private final String title;

    public PercentItem(Context context, CarObject car) {
        super(1);
        this.enabled = car.getPidSupport().findCalcLoad() > 0;
        this.title = context.getString(Strings.PERCENT_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(14);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getClosedLoopValue();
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
        return "%";
    }

    @Override
    public String getUpperText() {
        return Typography.integerFormat.format(this.nearestBound());
    }

    @Override
    public double getMaxValue() {
        return 100;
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
        return tickLabels;
    }

    @Override
    public double getCurrentValue() {
        return 0;
    }

    @Override
    public String getLowerText() {
        return Typography.integerFormat.format(getValue());
    }
}
