/*
 * Gives the track screens' view ids camelCase names, each copied from one R.id entry with the td_
 * prefix dropped; the abstract class only groups these constants.
 */
package app.overlay;

/**
 * View ids of the track screens (welcome, drive, archive, render), read from the generated R class.
 */
public abstract class ToolbarIds
{
    /**
     * Ids are listed alphabetically, so ids that belong together, such as the four numbered
     * buttons or the panels, are spread through the list.
     */
    public static final int		buttonBar = R.id.td_button_bar;
    public static final int		closeButton = R.id.td_close_button;
    public static final int		coverFlow = R.id.td_cover_flow;
    public static final int		dateText = R.id.td_date_text;
    public static final int		descriptionText = R.id.td_description_text;
    public static final int		distanceText = R.id.td_distance_text;
    public static final int		drawLayer = R.id.td_draw_layer;
    public static final int		exitButton = R.id.td_exit_button;
    public static final int		extraId = R.id.td_extra_id;
    /**
     * firstButton to fourthButton are four numbered button ids; with the alphabetical order,
     * secondButton and thirdButton appear far below.
     */
    public static final int		firstButton = R.id.td_first_button;
    public static final int		fourthButton = R.id.td_fourth_button;
    public static final int		hiddenView = R.id.td_hidden_view;
    public static final int		hintText = R.id.td_hint_text;
    public static final int		infoBar = R.id.td_info_bar;
    /**
     * mapView and videoView are two separate view ids.
     */
    public static final int		mapView = R.id.td_map_view;
    public static final int		menuButton = R.id.td_menu_button;
    public static final int		menuPanel = R.id.td_menu_panel;
    public static final int		panelTitle = R.id.td_panel_title;
    /**
     * playId, recordId, resetId and stopId, and statusIconId further down, keep an Id suffix in
     * both the Java name and the resource name.
     */
    public static final int		playId = R.id.td_play_id;
    /**
     * primaryPanel and secondaryPanel are two separate panel ids, with menuPanel a third.
     */
    public static final int		primaryPanel = R.id.td_primary_panel;
    public static final int		progressBar = R.id.td_progress_bar;
    public static final int		recordId = R.id.td_record_id;
    public static final int		resetId = R.id.td_reset_id;
    /**
     * Five numbered rows, each with a label, layout, unit and value id tied by the same digit;
     * adding a sixth row needs all four ids, both here and in the layout.
     */
    public static final int		rowLabel1 = R.id.td_row_label_1;
    public static final int		rowLabel2 = R.id.td_row_label_2;
    public static final int		rowLabel3 = R.id.td_row_label_3;
    public static final int		rowLabel4 = R.id.td_row_label_4;
    public static final int		rowLabel5 = R.id.td_row_label_5;
    public static final int		rowLayout1 = R.id.td_row_layout_1;
    public static final int		rowLayout2 = R.id.td_row_layout_2;
    public static final int		rowLayout3 = R.id.td_row_layout_3;
    public static final int		rowLayout4 = R.id.td_row_layout_4;
    public static final int		rowLayout5 = R.id.td_row_layout_5;
    public static final int		rowUnit1 = R.id.td_row_unit_1;
    public static final int		rowUnit2 = R.id.td_row_unit_2;
    public static final int		rowUnit3 = R.id.td_row_unit_3;
    public static final int		rowUnit4 = R.id.td_row_unit_4;
    public static final int		rowUnit5 = R.id.td_row_unit_5;
    public static final int		rowValue1 = R.id.td_row_value_1;
    public static final int		rowValue2 = R.id.td_row_value_2;
    public static final int		rowValue3 = R.id.td_row_value_3;
    public static final int		rowValue4 = R.id.td_row_value_4;
    public static final int		rowValue5 = R.id.td_row_value_5;
    public static final int		secondButton = R.id.td_second_button;
    public static final int		secondaryPanel = R.id.td_secondary_panel;
    public static final int		startPointText = R.id.td_start_point_text;
    /**
     * statsContainer and statsRoot are two distinct ids.
     */
    public static final int		statsContainer = R.id.td_stats_container;
    public static final int		statsRoot = R.id.td_stats_root;
    public static final int		statusIconId = R.id.td_status_icon_id;
    public static final int		statusText = R.id.td_status_text;
    public static final int		stopId = R.id.td_stop_id;
    /**
     * Four tab ids named by number words, matching the One to Four naming of the locationTab and
     * setupTab texts in OverlayStrings.
     */
    public static final int		tabFourId = R.id.td_tab_four_id;
    public static final int		tabOneId = R.id.td_tab_one_id;
    public static final int		tabThreeId = R.id.td_tab_three_id;
    public static final int		tabTwoId = R.id.td_tab_two_id;
    public static final int		thirdButton = R.id.td_third_button;
    public static final int		titleText = R.id.td_title_text;
    public static final int		toolbarId = R.id.td_toolbar_id;
    public static final int		videoView = R.id.td_video_view;
}
