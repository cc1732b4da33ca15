/*
 * Keeps the mean of the last capacity values in a ring buffer, subtracting each overwritten slot
 * from the running sum; for capacity 3, after adding 1, 2, 3 and 4 the sum is 9, the count is 3
 * and the average is 3.
 */
package com.valdatia.cardataservice.debug;

public class RollingAverage {
	final int capacity;
	double[] buffer;
	int head = 0;
	int oldest = 0;
	int count = 0;
	double sum = 0;

	public RollingAverage(int capacity) {
		this.capacity = capacity;
		reset();
	}

	public void add(double value) {
		sum -= buffer[head];
		buffer[head] = value;
		sum += value;
		head++;
		if (head >= buffer.length)
			head = 0;
		if (head == oldest)
			oldest++;

		count++;
		if (count > capacity)
			count = capacity;
		if (oldest >= buffer.length)
			oldest = 0;
	}

	public void addValue(float value) {
		add((double) value);
	}

	public double average() {
		return sum / count;
	}

	public void reset() {
		buffer = new double[capacity];
		head = 0;
		oldest = capacity - 1;
		sum = 0;
		count = 0;
	}
}
