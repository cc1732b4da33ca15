/*
 * Keeps three status icons in step with events: the status icon follows the Bluetooth connection
 * state, the connection icon follows GPS status from the sync manager, and the motor icon follows
 * net status from the data manager. The constructor finds the views, sets default images and
 * registers with the data and sync managers. The Bluetooth registration is done by the caller.
 * release unregisters from those two managers and drops the view references, and MainMenuActivity
 * removes the Bluetooth callback before calling it.
 */
package app.base;

import app.application.BaseApplication;
import app.car.CarObject;

import app.events.ConnectionEvents;
import app.events.DeviceEventHub;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.bluetooth.ConnectionCallback;

public class StatusIconHolder implements ConnectionCallback, ConnectionEvents.ConnectionListener, DeviceEventHub.DeviceEventListener {
    private ImageView connectionIcon;
    private ImageView statusIcon;
    private ImageView motorIcon;

    /**
     * Preloaded in the constructor in the order idle, Bluetooth only, motor on;
     * onConnectionStateChanged picks them by these indexes.
     */
    Drawable[] iconDrawables = new Drawable[3];

    public StatusIconHolder(View statusContainer) {
        connectionIcon = (ImageView) statusContainer.findViewById(ViewIds.connectionIconView);
        statusIcon = (ImageView) statusContainer.findViewById(ViewIds.statusIconView);
        motorIcon = (ImageView) statusContainer.findViewById(ViewIds.motorIconView);
        motorIcon.setImageResource(DrawableIds.motorDefault);
        statusIcon.setImageResource(DrawableIds.statusIdle);
        connectionIcon.setImageResource(DrawableIds.connectionDisconnected);
        BaseApplication.getDataManager().registerForNetStatus(this);
        BaseApplication.getSyncManager().registerForGPSStatus(this);

        iconDrawables[0] = statusIcon.getResources().getDrawable(DrawableIds.statusIdle);
        iconDrawables[1] = statusIcon.getResources().getDrawable(DrawableIds.statusBluetoothOnly);
        iconDrawables[2] = statusIcon.getResources().getDrawable(DrawableIds.statusMotorOn);
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onGPSStatusChanged(int status) {
        // After release the views are null, so a late GPS update returns here without touching any
        // view.
        if (connectionIcon == null) return;
        // Values 1, 2 and 3 select disconnected, pending and connected; any other value leaves the
        // icon as it is.
        switch (status) {
            case 1:
                connectionIcon.setImageResource(DrawableIds.connectionDisconnected);
                break;

            case 2:
                connectionIcon.setImageResource(DrawableIds.connectionPending);
                break;

            case 3:
                connectionIcon.setImageResource(DrawableIds.connectionConnected);
                break;
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onCarChanged(CarObject car) {
        // tue nix
    }

    public void release() {
        BaseApplication.getDataManager().unregisterForNetStatus(this);
        BaseApplication.getSyncManager().unregisterForGPSStatus(this);
        connectionIcon = null;
        statusIcon = null;
        motorIcon = null;
    }

    @Override
    public void onConnectionStateChanged(ConnectionCallback.ConnectionState state) {
        // The motor-off and Bluetooth-only states share drawable 1; every state not listed falls
        // back to the idle drawable 0.
        switch (state) {
            case verbunden_motor_an:
                statusIcon.setImageDrawable(iconDrawables[2]);
                break;

            case verbunden_motor_aus:
                statusIcon.setImageDrawable(iconDrawables[1]);
                break;

            case nur_bluetooth:
                statusIcon.setImageDrawable(iconDrawables[1]);
                break;

            default:
                statusIcon.setImageDrawable(iconDrawables[0]);
                break;
        }
        statusIcon.postInvalidate();
    }

    @Override
    public void onNetStatusChanged(int value, boolean geraet) {
        // Values -1, 1, 2, 4, 9 and 10 show the error image, 0 and 5 to 8 show motor off, and 3
        // shows motor on; for example 7 gives motorOff, while an unlisted value such as 11 keeps
        // the previous image.
        switch (value) {
            case -1:
            case 1:
            case 2:
            case 4:
            case 9:
            case 10:
                motorIcon.setImageResource(DrawableIds.motorError);
                break;

            case 0:
                motorIcon.setImageResource(DrawableIds.motorOff);
                break;

            case 3:
                motorIcon.setImageResource(DrawableIds.motorOn);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                motorIcon.setImageResource(DrawableIds.motorOff);
                break;

            default:
                break;
        }
    }
}
