/*
 * Names the G-sensor calibration's texts, each copied from one R.string entry under the same name.
 */
package app.sensor;

import com.valdatia.bmw.R;

/** Texts of the G-sensor calibration. */
public final class CalibStrings {
    /**
     * The step texts come in pairs: calib_step1 and calib_step2 each have a saved text,
     * calib_step1_saved and calib_step2_saved.
     */
    public static final int calib_title = R.string.calib_title;
    public static final int calib_step1 = R.string.calib_step1;
    public static final int calib_step2 = R.string.calib_step2;
    public static final int calib_measuring = R.string.calib_measuring;
    public static final int calib_done = R.string.calib_done;
    public static final int calib_aborted = R.string.calib_aborted;
    /**
     * calib_tilted and calib_level are two separate status texts for the device's position.
     */
    public static final int calib_tilted = R.string.calib_tilted;
    public static final int calib_level = R.string.calib_level;
    public static final int calib_touch_hint = R.string.calib_touch_hint;
    public static final int calib_step1_saved = R.string.calib_step1_saved;
    public static final int calib_step2_saved = R.string.calib_step2_saved;
}
