/*
 * Callback that BluetoothManager's request methods take, receiving VehicleReading values.
 */
package app.bluetooth;

import app.obd.VehicleReading;

public interface DeviceListener {
   void onDeviceFound(VehicleReading reading);

   void onDeviceLost(VehicleReading reading);
}
