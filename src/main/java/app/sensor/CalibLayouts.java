package app.sensor;

import com.valdatia.bmw.R;

/** Layout of the G-sensor calibration. */
public final class CalibLayouts {
    public static final int kalib = R.layout.kalib;
}
