/*
 * Keeps a fixed number of float values with timestamps in a circular array and overwrites the
 * oldest sample once it is full. Samples are read by age from the newest one, and a value can be
 * interpolated for any timestamp between two stored samples.
 */
package com.valdatia.cardataservice;

import android.util.Log;

/**
 * Ringbuffer
 *
 * Raw means: the buffer-size does NOT depend on calling or time
 */
public class RawRingBufferFloat {

	private final float[] wertArray;
	private final long[] timeArray;
	private int head;
	private int tail;
	private int count = 0;
	/**
	 * When true, each interpolation step is written to the log.
	 */
	boolean logs = false;

	public RawRingBufferFloat(int size) {
		wertArray = new float[size];
		timeArray = new long[size];
		// Both indexes start on the last slot, so the first addWert wraps head to index 0.
		head = tail = size - 1;
	}

	public RawRingBufferFloat(int size, boolean log) {
		this(size);
		this.logs = log;
	}

	/**
	 * With size 3, adds place head at 0, 1 and 2. The third add meets tail at 2 and moves it to 0,
	 * and from then on tail stays one slot ahead of head, on the oldest sample.
	 */
	public void addWert(float wert, long time) {
		count++;
		head++;
		if (head >= wertArray.length) head = 0;
		if (head==tail) tail++;
		if (tail >= wertArray.length) tail = 0;

		wertArray[head] = wert;
        timeArray[head] = time;
	}

	public void reset() {
		count = 0;
		head = tail = wertArray.length - 1;
	}

	public float getLastWert() {
		return wertArray[head];
	}

	public long getLastTime() {
		// Returns 0 until at least two samples have been added.
		return count < 2 ? 0 : timeArray[head];
	}

	public float getOldestWert() {
		// Before the buffer first wraps, tail still points at the last slot.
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
	 * pos 0 is the newest sample and larger pos goes back in time. With length 5 and head 1, pos 3
	 * gives relPos -2, which wraps to index 3. A pos of length or more returns -1.
	 */
	public float getWert(int pos) {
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
	 * Walks from newest to oldest, skips samples later than timestamp, returns an exact match, and
	 * otherwise interpolates between the first older sample and the newer one before it. It
	 * returns NaN if no older sample is found past index 0.
	 */
	public float getInterpWert(long timestamp) {
		int size = Math.min(countOfElements(), wertArray.length);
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

    private float interpoliereLinear(double wert0, double time0, double wert1, double time1, long time_gesucht) {
    	// The older sample is (wert0, time0). With (10, 100) and a newer (20, 200), timestamp 150
    	// gives time_rel 0.5 and the result 15. Clamping keeps the result between the two samples.
    	double time_rel =  (time_gesucht - time0) / (time1 - time0);
    	time_rel = Math.max(0, Math.min(1, time_rel)); // kein extrapoliaton

    	if (logs) {
    		Log.w("test", String.format("%.3f / %14f zu %.3f / %14f = %.2f (%14d, %4f)",
    			wert1, time1, wert0, time0, time_rel, time_gesucht, time1-time0));
    	}

        return (float) ((wert1 - wert0) * time_rel + wert0);
    }
}
