package app.measure;

import controller.TimestampProvider;

public class RearLinearInterpolator implements TimestampProvider {

	/**
	 * Estimates the timestamp at which the line through points D and C
	 * reaches the given speed.
	 */
	@Override
	public long getTimestamp(TestDriveState state, int currentSpeed) {

		// Equal speeds at D and C give no slope, and C's timestamp is returned. D (1000, 20) and C
		// (1010, 30) give m 1, b -980, and speed 40 gives 1020.
		long ts = state.pointC.getTimestamp();

		/* only if there is a speed difference */
		if(state.pointD.getSpeedKmh() != state.pointC.getSpeedKmh()) {

			/* next y = mx + b => x = (y-b)/m */
			double m = (state.pointC.getSpeedKmh() - state.pointD.getSpeedKmh()) /
					(state.pointC.getTimestamp() - state.pointD.getTimestamp());

			double b = state.pointC.getSpeedKmh() - state.pointC.getTimestamp() * m;

			ts = (long) ((currentSpeed - b) / m);
		}
		return ts;
	}
}
