package bluetooth;

/**
 * Receives false for a missing adapter, a failure, an interruption, a timeout or a cancellation.
 */
public interface BluetoothCallback {
    /** called once the bluetooth state was changed/checked */
    void onResult(boolean enabled);
}
