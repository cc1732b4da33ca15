/*
 * Listener for connection events; BaseActivity implements it and acts only on onCarChanged, to
 * retitle the screen.
 */
package app.bluetooth;

import app.car.CarObject;

public interface ConnectionCallback {

    void onConnecting();

    void onDisconnected();

    void onReconnecting();

    void onCarChanged(CarObject currentCar);

    void onConnectionStateChanged(ConnectionState state);

    enum ConnectionState {
        keine_verbindung,
        nur_bluetooth,
        verbunden_motor_an,
        verbunden_motor_aus
    }
}
