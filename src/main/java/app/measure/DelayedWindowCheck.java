/*
 * A window check driven by route distance. The RouteMath distance between B and A, given the trace
 * distance, is compared with the history-mode value, so isAbove and isInWindow are exact
 * complements.
 */
package app.measure;

import app.obd.VehicleReading;

import com.valdatia.testdrive.MeasurementState;

public class DelayedWindowCheck implements SpeedWindowCheck {

	private final int offset = 2;

	@Override
	public boolean isAbove(VehicleReading pointA, VehicleReading pointB,
			SampleSeries trace) {

		boolean ptsOk = RouteMath.distanceBetween(pointB, pointA,
				trace.getDistance()) >= MeasurementState.getInstance()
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

		boolean ptsOk = RouteMath.distanceBetween(pointB, pointA,
				trace.getDistance()) < MeasurementState.getInstance()
				.getHistoryMode();

		return ptsOk;
	}

	@Override
	public boolean isBelow(VehicleReading pointA, VehicleReading pointB) {
		// Below means A's speed is under phase plus 2; with phase 50, every speed under 52 passes.
		boolean ptsOk = (MeasurementState.getInstance().getPhase() + this.offset) > pointA
				.getSpeedKmh();

		return ptsOk;
	}
}
