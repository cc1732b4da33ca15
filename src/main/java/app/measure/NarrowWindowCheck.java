/*
 * A window check on A's speed alone. At or above history mode counts as above, from phase up to
 * just under history mode as in window, and under phase plus 2 as below.
 */
package app.measure;

import app.obd.VehicleReading;

import com.valdatia.testdrive.MeasurementState;

public class NarrowWindowCheck implements SpeedWindowCheck {

	private final int offset = 2;

	@Override
	public boolean isAbove(VehicleReading pointA, VehicleReading pointB,
			SampleSeries trace) {
		boolean ptsOk = pointA.getSpeedKmh() >= MeasurementState.getInstance()
				.getHistoryMode();

		return ptsOk;
	}

	@Override
	public boolean isRising(VehicleReading pointA, VehicleReading pointB) {
		boolean ptsOk = (pointA.getSpeedKmh() - pointB.getSpeedKmh()) > 0.0f;

		return ptsOk;
	}

	@Override
	public boolean isInWindow(VehicleReading pointA, VehicleReading pointB,
			SampleSeries trace) {
		boolean ptsOk = pointA.getSpeedKmh() < MeasurementState.getInstance()
				.getHistoryMode()
				&& pointA.getSpeedKmh() >= MeasurementState.getInstance()
						.getPhase();

		return ptsOk;
	}

	@Override
	public boolean isBelow(VehicleReading pointA, VehicleReading pointB) {
		// Below overlaps the window's lowest 2 km/h: with phase 50, speed 51 is both in window and
		// below.
		boolean ptsOk = (MeasurementState.getInstance().getPhase() + this.offset) > pointA
				.getSpeedKmh();

		return ptsOk;
	}

}
