/*
 * A window check for a run whose speed falls from the phase value toward history mode. The window
 * runs from above history plus 5 up to phase. Above means the speed is down to history plus 5, and
 * below means the speed is within 30 km/h above phase.
 */
package app.measure;

import app.obd.VehicleReading;

import com.valdatia.testdrive.MeasurementState;

public class WideWindowCheck implements SpeedWindowCheck {

	private final int windowSize = 30;
	private final int margin = 5;

	@Override
	public boolean isAbove(VehicleReading pointA, VehicleReading pointB,
			SampleSeries trace) {
		boolean ptsOk = pointA.getSpeedKmh() <= MeasurementState.getInstance()
				.getHistoryMode() + margin;

		return ptsOk;
	}

	@Override
	public boolean isRising(VehicleReading pointA, VehicleReading pointB) {
		// Rising here means the speed dropped from B to A while A is under phase.
		boolean ptsOk = ((pointA.getSpeedKmh() - pointB.getSpeedKmh()) < 0.0f
				&& pointA.getSpeedKmh() < MeasurementState.getInstance()
						.getPhase());

		return ptsOk;
	}

	@Override
	public boolean isInWindow(VehicleReading pointA, VehicleReading pointB,
			SampleSeries track) {

		boolean ptsOk = pointA.getSpeedKmh() > MeasurementState.getInstance()
				.getHistoryMode() + margin
				&& pointA.getSpeedKmh() <= MeasurementState.getInstance()
						.getPhase();

		return ptsOk;
	}

	@Override
	public boolean isBelow(VehicleReading pointA, VehicleReading pointB) {
		// With phase 100 and history 20, speed 110 is below, 60 is in window and 25 is above.
		boolean ptsOk = (MeasurementState.getInstance().getPhase() + this.windowSize) > pointA
				.getSpeedKmh()
				&& MeasurementState.getInstance().getPhase() <= pointA
						.getSpeedKmh();

		return ptsOk;
	}

}
