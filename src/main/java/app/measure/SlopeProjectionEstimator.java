package app.measure;

import controller.TimestampProvider;

public class SlopeProjectionEstimator implements TimestampProvider {

	@Override
	public long getTimestamp(TestDriveState state, int currentSpeed) {
		// The line passes through C's timestamp at lastSpeed. Its slope is
		// RouteMath.distanceBetween(B, C) over the time from B to C.
		long ts = state.pointC.getTimestamp();

		/* calculate line among last two points: B, C */
		// m in y = kx + d
		double m = RouteMath.distanceBetween(state.pointB, state.pointC, 0)
				/ (state.pointC.getTimestamp() - state.pointB.getTimestamp());

		// d in y = kx + d
		double d = state.lastSpeed - m * state.pointC.getTimestamp();

		ts = (long) ((currentSpeed - d) / m);

		return ts;
	}
}
