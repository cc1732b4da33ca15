package device;

/**
 * A device's status as passed to TrackData.onStatusChanged; no caller names a value.
 */
public enum DeviceStatus {
}
