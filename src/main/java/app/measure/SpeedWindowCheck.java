/*
 * TestDriveState forwards its window checks here with its newest reading as A and the previous one
 * as B; each implementation sets its own thresholds.
 */
package app.measure;

import app.obd.VehicleReading;

public interface SpeedWindowCheck {

	boolean isAbove(VehicleReading pointA, VehicleReading pointB,
					SampleSeries trace);

	boolean isRising(VehicleReading pointA, VehicleReading pointB);

	boolean isInWindow(VehicleReading pointA, VehicleReading pointB,
			SampleSeries trace);

	boolean isBelow(VehicleReading pointA, VehicleReading pointB);
}
