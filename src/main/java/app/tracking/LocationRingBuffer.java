/*
 * Keeps the last five fixes in a circular array and feeds a SplineInterpolator. The first two
 * fixes go through raw, the third and fourth only fill the window, and from the fifth on each add
 * sends one weighted average of the five newest fixes. flushLast sends the newest raw fixes at the
 * end.
 */
package app.tracking;

import android.location.Location;

/**
 *
 * $Is circular$
 *
 */
final class LocationRingBuffer {

	private static final int NUM_POINTS_FOR_AVERAGE = 5;

	/**
	 * Weights by age, newest first, so the third-newest fix dominates with 8 of 14.
	 */
	private final static double[] weights = new double[NUM_POINTS_FOR_AVERAGE];
	static {

		weights[0] = 1;
		weights[1] = 2;
		weights[2] = 8;
		weights[3] = 2;
		weights[4] = 1;
	}

	private final Location[] locations = new Location[NUM_POINTS_FOR_AVERAGE];
	private int head = -1;
	private int count = 0;
	private final SplineInterpolator processor;

	LocationRingBuffer(final SplineInterpolator.SplineListener listener) {
		processor = new SplineInterpolator(listener);
	}

	/**
	 * Accuracy factor: under 50 m counts fully, under 100 m counts half, and anything else counts
	 * a quarter.
	 */
	private double weightForAccuracy(final float accuracy) {
		if (accuracy < 50)
			return 1.0;
		if (accuracy < 100)
			return 0.5;
		return 0.25;
	}

	/**
	 * send the last two locations to the spline-processor
	 */
	void flushLast() {

		if (head == -1)
			return;

		final Location last = locations[head];
		// Steps back one slot, wrapping around, to reach the previous fix.
		final int idx = head - 1 == -1 ? locations.length - 1 : head - 1;
		final Location next = locations[idx];
		if (count >= 4)
			processor.addSample(next.getLatitude(), next.getLongitude(), next.getAltitude(), next.getSpeed());
		if (count >= 3)
			processor.addSample(last.getLatitude(), last.getLongitude(), last.getAltitude(), last.getSpeed());
	}

	void add(final Location location) {

		head++;
		if (head >= locations.length)
			head = 0;

		locations[head] = location;

		count++;
		if (count < NUM_POINTS_FOR_AVERAGE) {
			if (count < 3)
				processor.addSample(location.getLatitude(), locations[head].getLongitude(), locations[head].getAltitude(),
						locations[head].getSpeed());
			return;
		}

		// calc average point
		double weighted_lat = 0;
		double weighted_long = 0;
		double weighted_alt = 0;
		double weighted_spd = 0;
		double sum = 0;

		int pos = head;
		for (int i = 0; i < NUM_POINTS_FOR_AVERAGE; ++i) {
			// Example with every fix under 50 m: sum is 14 and the third-newest contributes 8/14;
			// if the newest has 120 m accuracy, its weight drops to 0.25 and sum to 13.25.
			final double w = weights[i] * weightForAccuracy(locations[pos].getAccuracy());
			sum += w;
			weighted_lat += w * locations[pos].getLatitude();
			weighted_long += w * locations[pos].getLongitude();
			weighted_alt += w * locations[pos].getAltitude();
			weighted_spd += w * locations[pos].getSpeed();
			pos -= 1;
			if (pos < 0)
				pos = NUM_POINTS_FOR_AVERAGE - 1;
		}

		weighted_lat /= sum;
		weighted_long /= sum;
		weighted_alt /= sum;
		weighted_spd /= sum;

		processor.addSample(weighted_lat, weighted_long, weighted_alt, weighted_spd);
	}

}
