/*
 * Smooths a sequence of samples into a denser point stream: each addSample shifts a three-sample
 * window and emits four in-between points plus the new sample to SplineListener.onPoint, tagging
 * each with a len code. Once three samples exist, latitude and longitude follow a parabola through
 * them, while altitude and speed stay linear.
 */
package app.tracking;

/**
 *
 * $Is a stateful processor$
 *
 */
final class SplineInterpolator {

	private final double[] latitudes = new double[3];
	private final double[] longitudes = new double[3];
	private final double[] altitudes = new double[3];
	private final double[] speeds = new double[3];

	private final SplineListener listener;
	private int sampleCount = 0;

	/**
	 * Returns the point at x/(divisor+1) along v0 to v1; with divisor 4, x = 1..4 gives fractions
	 * 0.2 to 0.8.
	 */
	private double linear(final double v0, final double v1, final double divisor, final double x) {
		return v0 + (v1 - v0) / (divisor + 1.0d) * x;
	}

	/**
	 * Parabola through v0, v1 and v2 at y = -1, 0 and 1, evaluated at y between 0 and 1, that is,
	 * between v1 and v2. Example: v0=0, v1=1, v2=4 gives 1 + 2y + y², so y = 0.2 yields 1.44.
	 */
	private double quadratic(final double v0, final double v1, final double v2, final double divisor, final double x) {
		final double y = x / (divisor + 1.0d);
		final double linear = v1 + y * (v2 - v0) / 2.0D;
		final double dif = (v2 - 2 * v1 + v0) / 2.0D;
		final double quad = y * y * dif;
		return linear + quad;
	}

	/**
	 * listener interface for points
	 * 
	 */
	public interface SplineListener {
		void onPoint(double latitude, double longitude, double altitude, double speed, int len);
	}

	SplineInterpolator(final SplineListener listener) {
		this.listener = listener;
	}

	void addSample(final double latitude, final double longitude, final double altitude, final double speed) {

		latitudes[0] = latitudes[1];
		latitudes[1] = latitudes[2];
		latitudes[2] = latitude;

		longitudes[0] = longitudes[1];
		longitudes[1] = longitudes[2];
		longitudes[2] = longitude;

		altitudes[0] = altitudes[1];
		altitudes[1] = altitudes[2];
		altitudes[2] = altitude;

		speeds[0] = speeds[1];
		speeds[1] = speeds[2];
		speeds[2] = speed;

		sampleCount++;

		// len codes: 1 for the very first sample, 4 for linear inner points, 2 for the second
		// sample, 8 for quadratic inner points and 16 for every later sample.
		if (sampleCount == 1) {
			listener.onPoint(latitudes[2], longitudes[2], altitudes[2], speed, 1);
		} else {
			final int segments = 4;
			if (sampleCount <= 2) {
				// interpolate linear 1 -> 2
				for (int i = 1; i <= segments; i++) {
					final double latitude2 = linear(latitudes[1], latitudes[2], segments, i);
					final double longitude2 = linear(longitudes[1], longitudes[2], segments, i);
					final double altitude2 = linear(altitudes[1], altitudes[2], segments, i);
					final double speed2 = linear(speeds[1], speeds[2], segments, i);
					listener.onPoint(latitude2, longitude2, altitude2, speed2, segments);
				}
				listener.onPoint(latitudes[2], longitudes[2], altitudes[2], speeds[2], 2);
			} else {
				for (int i = 1; i <= segments; i++) {
					final double latitude2 = quadratic(latitudes[0], latitudes[1], latitudes[2], segments, i);
					final double longitude2 = quadratic(longitudes[0], longitudes[1], longitudes[2], segments, i);
					final double altitude2 = linear(altitudes[1], altitudes[2], segments, i);
					final double speed2 = linear(speeds[1], speeds[2], segments, i);
					listener.onPoint(latitude2, longitude2, altitude2, speed2, segments * 2);
				}
				listener.onPoint(latitudes[2], longitudes[2], altitudes[2], speeds[2], segments * 4);
			}
		}
	}

}
