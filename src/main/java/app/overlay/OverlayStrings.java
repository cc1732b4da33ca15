/*
 * Gives the drive screen's overlay and toolbar texts constant names, each copied from one R.string
 * entry with the tdo_ prefix dropped.
 */
package app.overlay;

/**
 * String ids of the drive screen's overlays and toolbar, read from the generated R class.
 */
public abstract class OverlayStrings
{
    public static final int		infoTitle = R.string.tdo_info_title;
    /**
     * The four location tab texts are listed alphabetically, Four, One, Three, Two, not in tab
     * order; the setup tab texts below follow the same pattern.
     */
    public static final int		locationTabFourText = R.string.tdo_location_tab_four_text;
    public static final int		locationTabOneText = R.string.tdo_location_tab_one_text;
    public static final int		locationTabThreeText = R.string.tdo_location_tab_three_text;
    public static final int		locationTabTwoText = R.string.tdo_location_tab_two_text;
    /**
     * mapHiddenLabel and mapShownLabel are the two texts for the two states of the map.
     */
    public static final int		mapHiddenLabel = R.string.tdo_map_hidden_label;
    public static final int		mapShownLabel = R.string.tdo_map_shown_label;
    public static final int		setupTabFourText = R.string.tdo_setup_tab_four_text;
    public static final int		setupTabOneText = R.string.tdo_setup_tab_one_text;
    public static final int		setupTabThreeText = R.string.tdo_setup_tab_three_text;
    public static final int		setupTabTwoText = R.string.tdo_setup_tab_two_text;
    /**
     * noVideo and notWhileRecording are two separate message strings.
     */
    public static final int		noVideo = R.string.tdo_no_video;
    public static final int		notWhileRecording = R.string.tdo_not_while_recording;
    public static final int		startTitle = R.string.tdo_start_title;
}
