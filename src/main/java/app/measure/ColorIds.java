/*
 * Holds the measurement screens' colour resource ids as static constants, so code names them here
 * instead of through R.color.
 */
package app.measure;

import com.valdatia.bmw.R;

/** Colour resource ids. */
public final class ColorIds {
    /**
     * Fill and line colours come in pairs for each of acc, distance, rpm and speed; each field
     * keeps its R name without the dd_ prefix.
     */
    public static final int accFill = R.color.dd_accFill;
    public static final int accLine = R.color.dd_accLine;
    public static final int accent = R.color.dd_accent;
    public static final int active_tab = R.color.dd_active_tab;
    public static final int distanceFill = R.color.dd_distanceFill;
    public static final int distanceLine = R.color.dd_distanceLine;
    public static final int highlight = R.color.dd_highlight;
    public static final int rpmFill = R.color.dd_rpmFill;
    public static final int rpmLine = R.color.dd_rpmLine;
    public static final int speedFill = R.color.dd_speedFill;
    public static final int speedLine = R.color.dd_speedLine;
}
