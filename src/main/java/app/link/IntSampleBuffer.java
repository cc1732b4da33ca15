/*
 * Same age-addressed ring as FloatSampleBuffer but holding ints; sampleAt searches from newest to
 * oldest in the same way, but interpolates along the straight line through the pair, without
 * clamping.
 */
package app.link;

public class IntSampleBuffer {
	private final int[] values;
	private final long[] times;
	private int count = 0;
	private int head;
	private int latestTime;

	public IntSampleBuffer(int size) {
		this.values = new int[size];
		this.times = new long[size];
		// head sits one slot before index 0, so the first add lands in slot 0.
		head = size - 1;
		latestTime = head;
	}

	public void add(int value, long time) {
		if (count < values.length) {
			count++;
		}
		head++;
		if (head >= values.length) {
			head = 0;
		}
		if (head == latestTime) {
			latestTime++;
		}
		if (latestTime >= values.length) {
			latestTime = 0;
		}
		values[head] = value;
		times[head] = time;
	}

	public int size() {
		return count;
	}

	/**
	 * Returns the calculated value of the function at the given time. NaN if no nearest neighbors available or
	 * buffer empty.
	 */
	public float sampleAt(long time) {
		for (int i = 0, size = size(); i < size; i++) {
			long curr = timeAt(i);
			if (curr <= time) {
				if (curr == time) {
					return valueAt(i);
				}
				if (i > 0) {
					double v1 = valueAt(i);
					double t1 = curr;
					double v2 = valueAt(i - 1);
					double t2 = timeAt(i - 1);
					return interpolate(v1, t1, v2, t2, time);
				}
			}
		}
		return Float.NaN;
	}

	/**
	 * Evaluates the line through both points: 800 at 1000 and 1000 at 1200 give slope 1 and b
	 * -200, so time 1150 yields 950, and time 1300, past the newest sample, extrapolates to 1100.
	 */
	private float interpolate(double valueA, double timeA, double valueB, double timeB, long time) {
		double rise = valueA - valueB;
		double run = timeA - timeB;
		double slope = rise / run;
		double b = valueB - slope * timeB;
		double result = slope * time + b;
		return (float) result;
	}

	public long latestTime() {
		// 0 until two samples exist, matching the float buffer.
		if (count < 2) {
			return 0;
		}
		return times[head];
	}

	public long timeAt(int age) {
		if (age >= values.length) {
			return -1;
		}
		int realIndex = head - age;
		if (realIndex < 0) {
			return times[realIndex + values.length];
		}
		return times[realIndex];
	}

	public int valueAt(int age) {
		if (age >= values.length) {
			return -1;
		}
		int realIndex = head - age;
		if (realIndex < 0) {
			return values[realIndex + values.length];
		}
		return values[realIndex];
	}
}
