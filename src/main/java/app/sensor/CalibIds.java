package app.sensor;

import com.valdatia.bmw.R;

/** View ids of the G-sensor calibration. */
public final class CalibIds {
    public static final int kalib_view = R.id.kalib_view;
}
