/*
 * Builds VehicleReading objects through its Builder, taking the mode from the app's Bluetooth
 * manager. The empty sample carries timestamp 0, which distance code in this package treats as
 * unusable, and SampleSeries uses it as the starting baseline for its maximum searches.
 */
package app.measure;

import app.application.BaseApplication;
import app.obd.VehicleReading;

public abstract class SampleFactory {
   public static VehicleReading createEmptySample(int type) {
      return new VehicleReading.Builder(0L, BaseApplication.getBluetoothManager().getMode()).build();
   }

   public static VehicleReading createSample(long timestamp, float rpm, float speedKmh, float maf, float loadPercent, float throttle, int type) {
      return new VehicleReading.Builder(timestamp, BaseApplication.getBluetoothManager().getMode()).setRpm(rpm).setSpeedKmh(speedKmh).setMaf(maf).setLoadPercent(loadPercent).setThrottle(throttle).build();
   }
}
