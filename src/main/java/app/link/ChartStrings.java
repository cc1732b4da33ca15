/*
 * Gathers string resource ids from R under constant names; the final class holds only static
 * fields.
 */
package app.link;

import com.valdatia.bmw.R;

/** String resource ids of the detection pages, the ELM steps and the gear learning. */
public final class ChartStrings {
	/**
	 * AT uses engine_at, while the other upper-case fields use link_ strings.
	 */
	public static final int AT = R.string.engine_at;
	public static final int INVALID_VALUE = R.string.link_invalid_value;
	public static final int LICENSE_REQUIRED = R.string.link_license_required;
	public static final int TITLE_CAR_DATA = R.string.link_title_car_data;
	public static final int TITLE_WHEEL_SELECTION = R.string.link_title_wheel_selection;
	/**
	 * cancel, settings and ok use the shared app strings rather than link_ ones.
	 */
	public static final int cancel = R.string.cancel;
	public static final int settings = R.string.settings;
	/**
	 * Gear learning texts: the count title, the gear label, the hint and the intro.
	 */
	public static final int gearCountTitle = R.string.link_gear_count_title;
	public static final int gearLabel = R.string.link_gear_label;
	public static final int hintText = R.string.link_gear_hint;
	public static final int introText = R.string.link_gear_intro;
	public static final int measurementDone = R.string.link_measurement_done;
	public static final int monitorRestart = R.string.link_monitor_restart;
	public static final int protocolSearchStatus = R.string.link_protocol_search;
	public static final int queryModeReset = R.string.link_query_mode_reset;
	public static final int ok = R.string.ok;
	public static final int intentDialogTitle = R.string.link_intent_dialog_title;
	/**
	 * petrol, diesel, automatic and manual use the link_ strings for fuel and gearbox names.
	 */
	public static final int petrol = R.string.link_petrol;
	public static final int diesel = R.string.link_diesel;
	public static final int noModels = R.string.link_no_models;
	public static final int automatic = R.string.link_automatic;
	public static final int manual = R.string.link_manual_gearbox;
}
