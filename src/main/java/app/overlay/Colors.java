/*
 * Gives camelCase names to the td_ colour entries, so code writes Colors.accent instead of
 * R.color.td_accent.
 */
package app.overlay;

/**
 * Colour ids of the track screens, read from the generated R class.
 */
public abstract class Colors
{
    public static final int		accent = R.color.td_accent;
    public static final int		accentEnd = R.color.td_accent_end;
    /**
     * firstSeries, secondSeries and thirdSeries are three separate colour entries named in order;
     * each field name is its resource name with td_ dropped and words capitalised.
     */
    public static final int		firstSeries = R.color.td_first_series;
    public static final int		highlight = R.color.td_highlight;
    public static final int		pressedText = R.color.td_pressed_text;
    public static final int		primary = R.color.td_primary;
    public static final int		secondSeries = R.color.td_second_series;
    public static final int		secondary = R.color.td_secondary;
    public static final int		thirdSeries = R.color.td_third_series;
    public static final int		trackLine = R.color.td_track_line;
}
