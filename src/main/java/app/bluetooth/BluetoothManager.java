package app.bluetooth;

import android.app.Activity;
import android.content.Intent;

import app.car.CarObject;

/**
 * Bluetooth connection and discovery operations for the app. BaseApplication holds the single
 * instance, and it may be null until a subclass sets it.
 */
public interface BluetoothManager {

    void addConnectionCallback(ConnectionCallback callback);


    void disconnect();

    CarObject getCurrentPage();

    void setCurrentPage(CarObject page);

    boolean handlePermissionResult(DeviceListener callback, int[] grantResults, int[] permissions);

    void launchIntent(Intent intent, Activity activity);


    void onAppForeground();

    boolean handlePermissionResultWithRationale(DeviceListener callback, int[]
            grantResults, int[] permissions, boolean rationaleNeeded);

    boolean isConnected();

    void startDiscovery();

    void stopDiscovery();

    void launchIntentForResult(Intent intent, Activity activity);

    boolean isSupported();

    boolean isEnabled();

    boolean isBluetoothAvailable();

    ConnectionCallback.ConnectionState getConnectionState();


    /**
     * Pairs with addConnectionCallback. BaseActivity adds itself in onStart and removes itself in
     * onStop.
     */
    void removeConnectionCallback(ConnectionCallback callback);

    CarObject getDevice(String address);

}
