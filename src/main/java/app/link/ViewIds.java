/*
 * Gathers view ids from R under constant names for the detection and gear learning layouts.
 */
package app.link;

import com.valdatia.bmw.R;

/** View ids of the detection pages and the gear learning. */
public final class ViewIds {
	/**
	 * The upper-case fields use link_ ids.
	 */
	public static final int SCAN_BUTTON = R.id.link_scan_button;
	public static final int MANUAL_BUTTON = R.id.link_manual_button;
	public static final int SUBTITLE_TEXT = R.id.link_subtitle_text;
	public static final int INFO_FIELD_MANUAL = R.id.link_info_field_manual;
	public static final int HINT_TEXT = R.id.link_hint_text;
	public static final int TITLE_TEXT = R.id.link_title_text;
	public static final int INFO_FIELD = R.id.link_info_field;
	public static final int LABEL_TEXT = R.id.link_label_text;
	/**
	 * The engine id field and the petrol and diesel checkboxes.
	 */
	public static final int ENGINE_ID_FIELD = R.id.link_engine_id_field;
	public static final int PETROL_CHECKBOX = R.id.link_petrol_checkbox;
	public static final int DIESEL_CHECKBOX = R.id.link_diesel_checkbox;
	public static final int STEP_LABEL = R.id.link_step_label;
	public static final int WHEEL_VIEW = R.id.link_wheel_view;
	/**
	 * The camel-case fields from messageText to ansichtView use gang_ ids; message uses a link_
	 * id.
	 */
	public static final int messageText = R.id.gang_message_text;
	public static final int staticMessage = R.id.gang_static_message;
	public static final int wheelLabel = R.id.gang_wheel_label;
	public static final int wheelCaption = R.id.gang_wheel_caption;
	public static final int gearWheel = R.id.gang_gear_wheel;
	public static final int cancelButton = R.id.gang_cancel_button;
	public static final int settingsButton = R.id.gang_settings_button;
	public static final int ansichtView = R.id.gang_ansicht_view;
	public static final int message = R.id.link_message;
}
