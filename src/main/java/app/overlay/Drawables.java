/*
 * Gives the track screens' images constant names; most fields are their R.drawable name with the
 * td_ prefix dropped and the words capitalised.
 */
package app.overlay;

/**
 * Drawable ids of the track screens, read from the generated R class.
 */
public abstract class Drawables
{
    public static final int		backgroundPlain = R.drawable.td_background_plain;
    public static final int		backgroundVideo = R.drawable.td_background_video;
    public static final int		buttonIcon = R.drawable.td_button_icon;
    public static final int		centerItemIcon = R.drawable.td_center_item_icon;
    /**
     * colorEnabled is the one entry that reads R.color instead of R.drawable, so it holds a colour
     * resource id among drawable ids.
     */
    public static final int		colorEnabled = R.color.td_color_enabled;
    /**
     * The dashboard exists as an imperial and a metric image; a caller picks one of the two ids by
     * unit system.
     */
    public static final int		dashboardImperial = R.drawable.td_dashboard_imperial;
    public static final int		dashboardMetric = R.drawable.td_dashboard_metric;
    /**
     * dialNeedle is the one drawable here without the td_ prefix; it reads gauge_needle_prestige.
     */
    public static final int		dialNeedle = R.drawable.gauge_needle_prestige;
    public static final int		gaugeBackground = R.drawable.td_gauge_background;
    /**
     * The four flat icons are listed alphabetically, so the file order is First, Fourth, Second,
     * Third and not numeric order.
     */
    public static final int		iconFlatFirst = R.drawable.td_icon_flat_first;
    public static final int		iconFlatFourth = R.drawable.td_icon_flat_fourth;
    public static final int		iconFlatSecond = R.drawable.td_icon_flat_second;
    public static final int		iconFlatThird = R.drawable.td_icon_flat_third;
    public static final int		iconHuge = R.drawable.td_icon_huge;
    /**
     * Large icons come in three numbered ids, first to third, with no fourth like the flat set.
     */
    public static final int		iconLargeFirst = R.drawable.td_icon_large_first;
    public static final int		iconLargeSecond = R.drawable.td_icon_large_second;
    public static final int		iconLargeThird = R.drawable.td_icon_large_third;
    public static final int		iconMedium = R.drawable.td_icon_medium;
    public static final int		iconMediumLarge = R.drawable.td_icon_medium_large;
    public static final int		iconOff = R.drawable.td_icon_off;
    public static final int		iconOn = R.drawable.td_icon_on;
    public static final int		iconSmall = R.drawable.td_icon_small;
    public static final int		iconWide = R.drawable.td_icon_wide;
    /**
     * The left, centre and right item icons form a set of three, with centreItemIcon named
     * centerItemIcon and listed earlier.
     */
    public static final int		leftItemIcon = R.drawable.td_left_item_icon;
    public static final int		normalBackground = R.drawable.td_normal_background;
    public static final int		pauseIcon = R.drawable.td_pause_icon;
    public static final int		playIcon = R.drawable.td_play_icon;
    public static final int		progressBar = R.drawable.td_progress_bar;
    public static final int		progressDrawable = R.drawable.td_progress_drawable;
    public static final int		recordingBackground = R.drawable.td_recording_background;
    public static final int		rightItemIcon = R.drawable.td_right_item_icon;
    public static final int		sliderKnob = R.drawable.td_slider_knob;
    /**
     * Start, end, point and max markers are four separate drawables.
     */
    public static final int		startMarker = R.drawable.td_start_marker;
    public static final int		endMarker = R.drawable.td_end_marker;
    public static final int		pointMarker = R.drawable.td_point_marker;
    public static final int		maxMarker = R.drawable.td_max_marker;
}
