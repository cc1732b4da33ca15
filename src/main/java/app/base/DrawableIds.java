/*
 * Gathers drawable resource ids from R under short field names, so icon choices can be read from
 * one abstract holder of static constants.
 */
package app.base;

import com.valdatia.bmw.R;

public abstract class DrawableIds {
    /**
     * The three connection states use the green, red and yellow gps_status drawables.
     */
    public static final int connectionConnected = R.drawable.gps_status_green;
    public static final int connectionDisconnected = R.drawable.gps_status_red;
    public static final int connectionPending = R.drawable.gps_status_yellow;
    public static final int data_connected = R.drawable.data_connected;
    public static final int data_inactive = R.drawable.data_inactive;
    public static final int data_initial = R.drawable.data_initial;
    public static final int gps_active = R.drawable.gps_active;
    public static final int gps_inactive = R.drawable.gps_inactive;
    public static final int gps_searching = R.drawable.gps_searching;
    /**
     * motorOn and motorDefault use the green and red internet_status drawables, while motorOff and
     * motorError use the green and red mobile_internet_status ones.
     */
    public static final int motorDefault = R.drawable.internet_status_red;
    public static final int motorError = R.drawable.mobile_internet_status_red;
    public static final int motorOff = R.drawable.mobile_internet_status_green;
    public static final int motorOn = R.drawable.internet_status_green;
    public static final int motor_off = R.drawable.motor_off;
    public static final int motor_on = R.drawable.motor_on;
    public static final int no_connection = R.drawable.no_connection;
    public static final int panelBackground = R.drawable.panel_background;
    /**
     * Status icons come from the car_status drawables: yellow for Bluetooth only, red for idle,
     * green for motor on.
     */
    public static final int statusBluetoothOnly = R.drawable.car_status_yellow;
    public static final int statusIdle = R.drawable.car_status_red;
    public static final int statusMotorOn = R.drawable.car_status_green;
    public static final int wlan_connected = R.drawable.wlan_connected;
}
