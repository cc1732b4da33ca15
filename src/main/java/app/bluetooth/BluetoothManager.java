/*
 * Contract for the Bluetooth link to the dongle: listeners, the current car, value requests,
 * discovery, connect and disconnect, and state queries. BaseApplication drives it on foreground
 * and background changes. BaseActivity reads the current car and adds or removes itself as a
 * listener. The default methods at the end add no logic; each forwards to one abstract method with
 * the same arguments, so an implementation only supplies the abstract ones.
 */
package app.bluetooth;

import android.app.Activity;
import android.content.Intent;

import app.car.CarObject;

public interface BluetoothManager {

    void addConnectionCallback(ConnectionCallback callback);


    void disconnect();

    /**
     * Returns the car whose name BaseActivity shows as its title; it may be null, which
     * hasCarObject tests.
     */
    CarObject getCurrentPage();

    void setCurrentPage(CarObject page);

    boolean sendRequest(DeviceListener callback, int[] primaryIds, int[] secondaryIds);

    void launchIntent(Intent intent, Activity activity);


    void onAppForeground();

    void connect();

    /**
     * The four-argument startRequests overload forwards here, while the three-argument one goes to
     * sendRequest.
     */
    boolean queueRequest(DeviceListener callback, int[]
            primaryIds, int[] secondaryIds, boolean flashMode);

    boolean isConnected();

    void startDiscovery();

    void stopDiscovery();

    void launchIntentForResult(Intent intent, Activity activity);

    boolean isSupported();

    boolean isEnabled();

    boolean isBluetoothAvailable();

    ConnectionCallback.ConnectionState getConnectionState();


    void removeConnectionCallback(ConnectionCallback callback);

    CarObject getDevice(String address);

    /** Told of each test message the dongle sends during a connection test. */
    interface ConTestMsgReceiver {
        void msgReceived();
    }

    /** Connection test: the dongle's test messages, delay ms apart, go to receiver. */
    void startConTest(int delay, int count, ConTestMsgReceiver receiver);

    /** Sends the dongle its message timing in ms. */
    void sendTimings(int ms);

    // Other names callers use for the methods above.

    default CarObject getCurrentCar() { return getCurrentPage(); }

    default CarObject getCarObject() { return getCurrentPage(); }

    default CarObject getCar() { return getCurrentPage(); }

    default CarObject getCarInfo() { return getCurrentPage(); }

    default CarObject getProfile() { return getCurrentPage(); }

    default CarObject getMode() { return getCurrentPage(); }

    /**
     * True exactly when getCurrentPage returns a non-null car.
     */
    default boolean hasCarObject() { return getCurrentPage() != null; }

    /**
     * Same lookup as getDevice; only the parameter name differs.
     */
    default CarObject getCar(String fin) { return getDevice(fin); }

    default void setCarObject(CarObject car) { setCurrentPage(car); }

    default boolean startPolling(DeviceListener callback, int[] primaryIds, int[] secondaryIds) {
        return sendRequest(callback, primaryIds, secondaryIds);
    }

    default boolean requestValues(DeviceListener callback, int[] primaryIds, int[] secondaryIds) {
        return sendRequest(callback, primaryIds, secondaryIds);
    }

    default boolean requestPermissions(DeviceListener callback, int[] primaryIds, int[] secondaryIds) {
        return sendRequest(callback, primaryIds, secondaryIds);
    }

    default boolean startRequests(DeviceListener callback, int[] primaryIds, int[] secondaryIds) {
        return sendRequest(callback, primaryIds, secondaryIds);
    }

    default boolean startRequests(DeviceListener callback, int[] primaryIds, int[] secondaryIds,
            boolean flashMode) {
        return queueRequest(callback, primaryIds, secondaryIds, flashMode);
    }

    /**
     * All three forward to stopDiscovery, the same call BaseApplication makes on going to the
     * background.
     */
    default void stopPolling() { stopDiscovery(); }

    default void stopRequests() { stopDiscovery(); }

    default void stopScanning() { stopDiscovery(); }

    /**
     * Four names for adding and, further down, four for removing a ConnectionCallback; each
     * forwards unchanged.
     */
    default void registerListener(ConnectionCallback callback) { addConnectionCallback(callback); }

    default void addListener(ConnectionCallback callback) { addConnectionCallback(callback); }

    default void addDeviceListener(ConnectionCallback callback) { addConnectionCallback(callback); }

    default void addConnectionListener(ConnectionCallback callback) { addConnectionCallback(callback); }

    default void unregisterListener(ConnectionCallback callback) { removeConnectionCallback(callback); }

    default void removeListener(ConnectionCallback callback) { removeConnectionCallback(callback); }

    default void removeDeviceListener(ConnectionCallback callback) { removeConnectionCallback(callback); }

    default void removeConnectionListener(ConnectionCallback callback) { removeConnectionCallback(callback); }

    default void launchActivity(Intent intent, Activity activity) { launchIntent(intent, activity); }

    default void launch(Intent intent, Activity activity) { launchIntent(intent, activity); }

    /**
     * Unlike launchActivity and launch, this one forwards to launchIntentForResult.
     */
    default void launchCoreActivity(Intent intent, Activity activity) { launchIntentForResult(intent, activity); }

    /** Locks the connection off (startDiscovery). */
    default void pause() { startDiscovery(); }

    /**
     * Forwards to startDiscovery, like pause.
     */
    default void pauseConnection() { startDiscovery(); }

    default void stopAutoConnect() { startDiscovery(); }

    /**
     * These three forward to connect.
     */
    default void resume() { connect(); }

    default void resumeConnection() { connect(); }

    default void startAutoConnect() { connect(); }

    /**
     * Forwards to isBluetoothAvailable, not to isEnabled.
     */
    default boolean isBluetoothEnabled() { return isBluetoothAvailable(); }

    /** The continuous-mode check (isEnabled). */
    default boolean isReady() { return isEnabled(); }

    /**
     * Forwards to isEnabled, so it gives the same result as isReady.
     */
    default boolean isClosing() { return isEnabled(); }

}
