package app.measure;

import controller.TimestampProvider;

public class QuadraticFitEstimator implements TimestampProvider {

	/**
	 * Fits a least-squares line through points C, B and A (time taken relative
	 * to C) and returns the timestamp at which that line reaches currentSpeed.
	 * Falls back to C's timestamp when the slope is zero.
	 */
	@Override
	public long getTimestamp(TestDriveState state, int currentSpeed) {
		/* x = time offset from point C */
		/* y = speed */

		double xC = 0;

		/* offsets relative to C (0) */
		double xB = state.pointB.getTimestamp() - state.pointC.getTimestamp();
		double xA = state.pointA.getTimestamp() - state.pointC.getTimestamp();

		double xM = (xC + xB + xA) / 3;

		double yM = (state.pointC.getSpeedKmh() + state.pointB.getSpeedKmh() + state.pointA
				.getSpeedKmh()) / 3.0;

		// slope of the fitted line
		double numerator = (xC * state.pointC.getSpeedKmh() + xB
				* state.pointB.getSpeedKmh() + xA * state.pointA.getSpeedKmh()
				- xC * yM - xB * yM - xA * yM);
		double denominator = (Math.pow(xC, 2) + Math.pow(xB, 2) + Math.pow(xA, 2)
				- xM * xC - xB * xM - xA * xM);

		// C (t 0, 30), B (t 10, 20) and A (t 20, 10) give xM 10, yM 20, numerator -200,
		// denominator 200 and m -1.
		double m = numerator / denominator;

		long ts = 0;

		// avoid dividing by a zero slope
		if (m != 0) {
			// The intercept is yM - xM * m, and currentSpeed falls at (currentSpeed - intercept) / m.
			// The example above with speed 0 gives 30, so the result is C's timestamp + 30.
			ts = (long) (state.pointC.getTimestamp() + ((currentSpeed - (yM - xM * m)) / m));
		} else {
			ts = state.pointC.getTimestamp();
		}

		return ts;
	}
}
