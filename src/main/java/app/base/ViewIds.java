/*
 * Gathers view ids from R under short names for the app's screens; the abstract class holds only
 * static constants and has no behaviour. The ids are grouped by the part of a screen they belong
 * to: buttons, the panel, the disclaimer block, news text, status icons and the per-state rows.
 */
package app.base;

import com.valdatia.bmw.R;

public abstract class ViewIds {
    /**
     * Button ids: action, back, cancel, close, ok and skip; the two settings buttons sit with
     * their gps and roaming rows below.
     */
    public static final int action_button = R.id.action_button;
    public static final int backButton = R.id.backButton;
    public static final int cancel_button = R.id.cancel_button;
    public static final int closeButton = R.id.closeButton;
    public static final int connectionIconView = R.id.connectionIconView;
    /**
     * The data, gps and motor rows each have an icon, progress and text id; a new state row would
     * follow the same three-id shape.
     */
    public static final int data_icon = R.id.data_icon;
    public static final int data_progress = R.id.data_progress;
    public static final int data_text = R.id.data_text;
    public static final int disclaimerContainer = R.id.disclaimerContainer;
    public static final int disclaimerHeader = R.id.disclaimerHeader;
    public static final int disclaimerText = R.id.disclaimerText;
    public static final int gps_icon = R.id.gps_icon;
    public static final int gps_progress = R.id.gps_progress;
    public static final int gps_settings_button = R.id.gps_settings_button;
    public static final int gps_text = R.id.gps_text;
    public static final int infoText = R.id.infoText;
    /**
     * key_input and key_label are the entry field for a key and its caption.
     */
    public static final int key_input = R.id.key_input;
    public static final int key_label = R.id.key_label;
    public static final int location_hint = R.id.location_hint;
    public static final int motorIconView = R.id.motorIconView;
    public static final int motor_hint = R.id.motor_hint;
    public static final int motor_icon = R.id.motor_icon;
    public static final int motor_progress = R.id.motor_progress;
    public static final int motor_text = R.id.motor_text;
    public static final int newsText = R.id.newsText;
    public static final int ok_button = R.id.ok_button;
    public static final int panel = R.id.panel;
    /**
     * roaming_hint and roaming_settings_button pair a hint text with the button that leads to
     * settings, like location_hint with gps_settings_button.
     */
    public static final int roaming_hint = R.id.roaming_hint;
    public static final int roaming_settings_button = R.id.roaming_settings_button;
    public static final int skip_button = R.id.skip_button;
    public static final int statusContainer = R.id.statusContainer;
    public static final int statusIconView = R.id.statusIconView;
    public static final int title = R.id.title;
    public static final int vehicleInfoButton = R.id.vehicleInfoButton;
}
