/*
 * Maps the dial's label names to string resource ids; distance and speed each have an On and an
 * Off text, and halfMileLabel has no pair.
 */
package app.measure;

import com.valdatia.bmw.R;

/** Labels on the measurement dial. */
public final class DialStrings {
    public static final int distanceLabelOn = R.string.dd_dial_distanceLabelOn;
    public static final int distanceLabelOff = R.string.dd_dial_distanceLabelOff;
    public static final int speedLabelOn = R.string.dd_dial_speedLabelOn;
    public static final int speedLabelOff = R.string.dd_dial_speedLabelOff;
    public static final int halfMileLabel = R.string.dd_dial_halfMileLabel;
}
