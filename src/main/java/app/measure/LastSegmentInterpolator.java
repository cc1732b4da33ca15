package app.measure;

import controller.TimestampProvider;

public class LastSegmentInterpolator implements TimestampProvider {

	/**
	 * Returns a guess for the timestamp at the given speed using the line
	 * through the last 2 measurement points (D and C).
	 */
	@Override
	public long getTimestamp(TestDriveState state, int speed) {
		// Equal speeds at D and C give no slope, and C's timestamp is returned. D (1000, 20) and C
		// (1010, 30) with speed 40 give 1020.
		long timestamp = state.pointC.getTimestamp();

		if (state.pointD.getSpeedKmh() != state.pointC.getSpeedKmh()) {

			/* line y = mx + b => x = (y-b)/m through points D and C */
			double m = (state.pointC.getSpeedKmh() - state.pointD.getSpeedKmh())
					/ (state.pointC.getTimestamp() - state.pointD
							.getTimestamp());

			double b = state.pointC.getSpeedKmh() - state.pointC.getTimestamp()
					* m;

			timestamp = (long) ((speed - b) / m);
		}

		return timestamp;
	}
}
