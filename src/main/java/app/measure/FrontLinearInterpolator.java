package app.measure;

import controller.TimestampProvider;

public class FrontLinearInterpolator implements TimestampProvider {

	/**
	 * Estimates the timestamp at which the line through points C and B
	 * reaches the given speed.
	 */
	@Override
	public long getTimestamp(TestDriveState state, int currentSpeed) {

		// Equal speeds at C and B give no slope, and B's timestamp is returned. C (1000, 20) and B
		// (1010, 30) give m 1, b -980, and speed 40 gives 1020.
		long ts = state.pointB.getTimestamp();

		/* only if there is a speed difference */
		if(state.pointC.getSpeedKmh() != state.pointB.getSpeedKmh()) {

			/* next y = mx + b => x = (y-b)/m */
			double m = (state.pointB.getSpeedKmh() - state.pointC.getSpeedKmh()) /
					(state.pointB.getTimestamp() - state.pointC.getTimestamp());

			double b = state.pointB.getSpeedKmh() - state.pointB.getTimestamp() * m;

			ts = (long) ((currentSpeed - b) / m);
		}
		return ts;
	}
}
