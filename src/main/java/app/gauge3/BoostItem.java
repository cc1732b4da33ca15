/*
 * Gauge item that shows the reading's fuel pressure value on a dial starting at 0. It is enabled
 * when the car's PID support reports a pressure entry above 0, and it is polled through fast id
 * 10. Two switches pick the scale: the profile's pressure code being 44 or not, and the kilo flag,
 * which is set for cars that are not petrol. Together they choose the maximum, the nine labels and
 * the texts above and below the value. Every getter reads the current vehicle profile on each
 * call, so a profile change shows at the next redraw.
 */
package app.gauge3;

import android.content.Context;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;
import app.ui.Typography;

import java.util.Set;

public class BoostItem extends GaugeItem {
    private final static String[] barLabels = new String[]{"0", "50", "100", "150", "200", "250", "300", "350", "400"};
    private final static String[] barLabelsWide = new String[]{"0", "300", "600", "900", "1200", "1500", "1800", "2100", "2400"};
    private final static String[] psiLabelsWide = new String[]{"0", "750", "1500", "2250", "3000", "3750", "4500", "5250", "6000"};
    private final static String[] psiLabels = new String[]{"0", "5", "10", "15", "20", "25", "30", "35", "40"};
    /**
     * Set once in the constructor from the car. Outside code 44 it divides values by 1000 and
     * switches the centre text to thousands.
     */
    boolean kilo;
    boolean enabled = false;
    private final String title;

    public BoostItem(Context context, CarObject car) {
        super(7);
        this.kilo = !car.isPetrol();
        this.enabled = car.getPidSupport().findPressure() > 0;
        this.title = context.getString(Strings.BOOST_TITLE);
    }

    @Override
    public void collectIds(Set<Integer> livePids, Set<Integer> fastPids) {
        fastPids.add(10);
    }

    @Override
    public float readValue(VehicleReading reading) {
        return reading.getFuelPressure();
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
        if (BaseApplication.getVehicleProfile().pressure.getCode() == 44) return "bar";
        if (this.kilo) {
            return "x1000 psi";
        } else {
            return "psi";
        }
    }

    @Override
    public String getUpperText() {
        if (BaseApplication.getVehicleProfile().pressure.getCode() == 44)
            return Typography.integerFormat.format(nearestBound());
        if (this.kilo) {
            // In kilo mode the bound is shown in thousands: a bound of 40000 becomes 40.0 before
            // the profile formats it.
            return BaseApplication.getVehicleProfile().pressure.format((float) (nearestBound() / 1000.0));
        } else {
            return BaseApplication.getVehicleProfile().pressure.format((float) (nearestBound()));
        }
    }

    @Override
    public double getMaxValue() {
        // Under code 44 the limits are fixed and equal the last label of barLabelsWide (2400) or
        // barLabels (400). Other codes pass a raw limit through convertLimit.
        if (BaseApplication.getVehicleProfile().pressure.getCode() == 44) {
            if (this.kilo) return 2400;
            return 400;
        }
        if (this.kilo) {
            return BaseApplication.getVehicleProfile().pressure.convertLimit(1000 * 40);
        } else {
            return BaseApplication.getVehicleProfile().pressure.convertLimit(6000);
        }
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
        if (BaseApplication.getVehicleProfile().pressure.getCode() == 44) {
            if (this.kilo) {
                return barLabelsWide;
            } else {
                return barLabels;
            }
        }
        // Outside code 44, kilo mode uses the 0-40 labels because its values are shown in
        // thousands. The plain mode uses the 0-6000 set.
        if (this.kilo) {
            return psiLabels;
        } else {
            return psiLabelsWide;
        }
    }

    @Override
    public double getCurrentValue() {
        // The resting value is the minimum, 0.
        return getMinValue();
    }

    @Override
    public String getLowerText() {
        if (BaseApplication.getVehicleProfile().pressure.getCode() == 44)
            return Typography.integerFormat.format(this.getValue());
        if (this.kilo) {
            // Example in kilo mode: a value of 12500 is divided to 12.5, converted by the profile
            // and printed with one decimal. Any comma from the locale's format is replaced by a
            // dot.
            return Typography.oneDecimalFormat.format(BaseApplication.getVehicleProfile().pressure.convertValue((float) (this.getValue() / 1000.0))).replace(",", ".");
        } else {
            return Typography.integerFormat.format(BaseApplication.getVehicleProfile().pressure.convertValue((float) this.getValue()));
        }
    }
}
