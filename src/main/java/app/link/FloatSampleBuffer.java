/*
 * Keeps the newest float samples with their millisecond times in a fixed-size ring and answers
 * queries at any time by interpolating between the stored samples around it. add overwrites the
 * oldest slot once the ring is full. timeAt and valueAt address samples by age, with 0 the newest,
 * and sampleAt walks those ages to find the pair it hands to interpolate.
 */
package app.link;

import android.util.Log;

/** Provides storage and interpolation for incoming sensor data. */
public class FloatSampleBuffer {
	private final float[] samples;
	private final long[] times;
	private int count = 0;
	private int head;
	private int latestTime;
	boolean debug = false;

	public FloatSampleBuffer(int size) {
		this.samples = new float[size];
		this.times = new long[size];
		// Starts one slot before index 0 so the first add wraps into slot 0.
		head = size - 1;
		latestTime = head;
	}

	public void add(float value, long timems) {
		if (count < samples.length) {
			count++;
		}
		head++;
		if (head >= samples.length) {
			head = 0;
		}
		if (head == latestTime) {
			latestTime++;
		}
		if (latestTime >= samples.length) {
			latestTime = 0;
		}
		samples[head] = value;
		times[head] = timems;
	}

	public int size() {
		return count;
	}

	/**
	 * Returns the calculated value of the function at the given time. NaN if no nearest neighbors available or
	 * buffer empty.
	 */
	public float sampleAt(long timems) {
		// Stops at the first sample not newer than the query, and age i-1 is the next newer one; a
		// query past the newest time pairs ages 1 and 0, and the clamp in interpolate then returns
		// the newest value.
		for (int i = 0, size = size(); i < size; i++) {
			long curr = timeAt(i);
			if (curr <= timems) {
				if (curr == timems) {
					return valueAt(i);
				}
				if (i > 0) {
					double v1 = valueAt(i);
					double t1 = curr;
					double v2 = valueAt(i - 1);
					double t2 = timeAt(i - 1);
					return interpolate(v1, t1, v2, t2, timems);
				}
			}
		}
		return Float.NaN;
	}

	private float interpolate(double v1, double t1, double v2, double t2, long timems) {
		double range = t2 - t1;
		// Example: v1 10 at t1 100 and v2 20 at t2 200; query 150 gives factor 0.5 and result 15,
		// and query 250 clamps to 1 and gives 20.
		double factor = Math.max(0, Math.min(1, (timems - t1) / range));
		if (debug) {
			Log.w("test", String.format("%.3f / %14f zu %.3f / %14f = %.2f (%14d, %4f)", v2, t2, v1, t1, factor,
					timems, range));
		}
		double result = v1 + (v2 - v1) * factor;
		return (float) result;
	}

	public long latestTime() {
		// Reports 0 until two samples exist, so SensorDataDispatcher.earliestTime, which skips
		// non-positive times, ignores a buffer holding one sample.
		if (count < 2) {
			return 0;
		}
		return times[head];
	}

	public long timeAt(int age) {
		if (age >= samples.length) {
			return -1;
		}
		// Counts back from head and wraps: with size 80, head 2 and age 5, realIndex -3 becomes
		// slot 77.
		int realIndex = head - age;
		if (realIndex < 0) {
			return times[realIndex + samples.length];
		}
		return times[realIndex];
	}

	public float valueAt(int age) {
		if (age >= samples.length) {
			return -1;
		}
		int realIndex = head - age;
		if (realIndex < 0) {
			return samples[realIndex + samples.length];
		}
		return samples[realIndex];
	}

	public void clear() {
		// Stored values stay in place, but sampleAt reaches none of them because it iterates only
		// up to count.
		count = 0;
		head = samples.length - 1;
		latestTime = head;
	}
}
