/*
 * Gauge item for the lambda value of each reading, enabled when the car reports an O2 sensor and
 * polled through fast id 13. The scale runs from 0.6 to 1.4 but is drawn mirrored. normalize flips
 * the superclass fraction, the labels descend from 1.4, and getPositions swaps its first and third
 * entries. Both texts print two decimals with a dot.
 */
package app.gauge3;

import android.content.Context;

import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;
import app.ui.Typography;

import java.util.Set;

/**
 * Lambda sensor
 */
public class LambdaItem extends GaugeItem {
    private static final String[] labels = new String[]{"1.4", "1.3", "1.2", "1.1", "1", "0.9", "0.8", "0.7", "0.6"};
    boolean enabled = false;
    private final String title;
    private final String unit;
    private final String hint;
    private final String description;

    public LambdaItem(Context context, CarObject car) {
        super(8);
        this.enabled = car.getPidSupport().findO2Sensor() > 0;
        this.title = context.getString(Strings.LAMBDA_TITLE);
        this.unit = context.getString(Strings.LAMBDA_UNIT);
        this.hint = context.getString(Strings.LAMBDA_HINT);
        this.description = context.getString(Strings.LAMBDA_DESCRIPTION);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(13);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getLambda();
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
        return unit;
    }

    // Inverted scale: high values on the left
    @Override
    public double normalize(double value) {
        // The superclass fraction is mirrored, so 0.25 becomes 0.75.
        return 1 - super.normalize(value);
    }

    @Override
    public String getUpperText() {
        return Typography.twoDecimalFormat.format(nearestBound()).replace(",", ".");
    }

    @Override
    public double[] getPositions() {
        // The array from the superclass is changed in place and returned. Entries 0 and 2 trade
        // places while index 1 stays.
        double[] result = super.getPositions();
        double tmp = result[0];
        result[0] = result[2];
        result[2] = tmp;
        return result;
    }

    @Override
    public double getMaxValue() {
        return 1.4f;
    }

    @Override
    public double getMinValue() {
        return 0.6f;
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
        // The resting value 1 sits halfway between 0.6 and 1.4.
        return 1;
    }

    @Override
    public String getLowerText() {
        // A comma from the locale's decimal format is replaced, so 0,98 is shown as 0.98.
        return Typography.twoDecimalFormat.format(getValue()).replace(",", ".");
    }
}
