/*
 * Keeps a fixed number of int values with timestamps in a circular array, indexed by head and tail
 * the same way as the float buffer. Reads count back from the newest sample, and getInterpWert
 * returns a float taken from a line through two stored samples around a timestamp.
 */
package com.valdatia.cardataservice;

/**
 * Ringbuffer
 *
 * Raw means: the buffer-size does NOT depend on calling or time
 */
public class RawRingBufferInt {

	private final int[] wertArray;
	private final long[] timeArray;
	private int head;
	private int tail;
	private int count = 0;	

	public RawRingBufferInt(int size) {
		wertArray = new int[size];
		timeArray = new long[size];
		head = tail = size - 1;
	}

	/**
	 * With size 3, adds place head at 0, 1 and 2; the third add pushes tail from 2 to 0, onto the
	 * oldest sample.
	 */
	public void addWert(int wert, long time) {
		count++;
		head++;
		if (head >= wertArray.length) head = 0;
		if (head==tail) tail++;
		if (tail >= wertArray.length) tail = 0;

		wertArray[head] = wert;
        timeArray[head] = time;
	}

	public int getLastWert() {
		return wertArray[head];
	}

	public long getLastTime() {
		// Returns 0 until at least two samples have been added.
		return count < 2 ? 0 : timeArray[head];
	}

	public int getOldestWert() {
		return wertArray[tail];
	}

    public long getOldestTime() {
		return timeArray[tail];
	}

	public int size() {
		return wertArray.length;
	}

    public int countOfElements() {
        return count;
    }

    public int getHead() {
        return head;
    }

    public int getTail() {
        return tail;
    }

    /**
     * pos 0 is the newest sample; with length 4 and head 0, pos 1 gives relPos -1, which wraps to
     * index 3.
     */
    public int getWert(int pos) {
		if (pos >= wertArray.length) return -1;

        int relPos = head - pos;
        return (relPos < 0) ?
        		wertArray[wertArray.length + relPos] :
        			wertArray[relPos];
	}

	public long getTime(int pos) {
		if (pos >= wertArray.length) return -1;

		int relPos = head - pos;
        return (relPos < 0) ?
        		timeArray[timeArray.length + relPos] :
        			timeArray[relPos];
	}

	/**
	 * The search runs newest to oldest like the float buffer's. The int value is widened for an
	 * exact match, and NaN is returned when no older sample is found past index 0.
	 */
	public float getInterpWert(long timestamp) {
		int size = Math.min(countOfElements(), size());
		long time;
		for (int idx = 0; idx < size; idx++) {
			time = getTime(idx);
			if (time > timestamp) continue;
			if (time == timestamp) return getWert(idx);

			if (idx > 0) {
				return interpoliereLinear(getWert(idx),getTime(idx), getWert(idx - 1), getTime(idx - 1), timestamp);
			}
		}
		return Float.NaN;
	}

    private float interpoliereLinear(double f0y, double f0x, double f1y, double f1x, long time) {
        double m, t;
        // Builds the line through both points in slope-intercept form. For (100, 10) and (200,
        // 20), m is 0.1 and t is 0, so time 150 gives 15. The result is not clamped, so a time
        // outside the pair extends the line.
        m = (f1y - f0y)/(f1x - f0x);
        t = f1y - m * f1x;
        return (float)(time*m+t);	//Punktsteigung-gleichung (m=dy/dx), t = Y-Achsenabschnitt
    }
}
