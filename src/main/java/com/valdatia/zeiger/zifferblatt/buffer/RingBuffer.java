/*
 * Fixed-size ring of value and timestamp pairs, read backwards from the newest entry, with linear
 * interpolation of the value at a given time.
 */
package com.valdatia.zeiger.zifferblatt.buffer;

@SuppressWarnings("unused")

public class RingBuffer {
	
	private final double[] wertArray;
	private final long[] timeArray;
	
	private int head;
	private int tail;
	private int count = 0;
	

	
	public RingBuffer(int size){
		wertArray = new double[size];
		timeArray = new long[size];
		head = tail = size - 1;
	}
	
	public void addWert(double wert, long time){
		if (count < wertArray.length){
			count++;
		}
		// head is advanced before the write, so after any add it points at the newest entry, which
		// is position 0 for the getters.
		head++;
		if (head >= wertArray.length){
			head = 0;
		}
		if (head == tail){
			tail++;
		}
		if (tail >= wertArray.length){
			tail = 0;
		}
		
		wertArray[head] = wert;
		timeArray[head] = time;
	}
	
	
	/**
	 * Positions at or beyond count read zeros or entries left from before reset, since reset does
	 * not clear the arrays.
	 */
	double getWert(int pos){
		if (pos >= wertArray.length){
			return -1;
		}
		int relPos = head-pos;
		if (relPos < 0){
			return wertArray[wertArray.length + relPos];
		}
		else {
			return wertArray[relPos];
		}
	}
	
	long getTime(int pos){
		if (pos >= wertArray.length){
			return -1;
		}
		int relPos = head-pos;
		if (relPos < 0){
			return timeArray[wertArray.length+relPos];
			
		}
		else {
			return timeArray[relPos];
		}
	}
	
	
	
	public void reset(){
		count = 0;
		head = tail = wertArray.length-1;
		
	}
	
	
	int getCount(){
		return count;
	}
	
	
	/**
	 * Scans from newest to oldest and interpolates between the first entry at or before searchTime
	 * and the next newer one. A searchTime after the newest entry extrapolates from the two newest
	 * entries. A searchTime before every entry, or a lone entry whose time does not match, gives
	 * NaN.
	 */
	public double getInterpWert(long searchTime){
		
		int length = count;
		for (int i = 0; i < length; i++){
			
			long myTime = getTime(i);
			
			if (myTime <= searchTime){
				// Wert ist in der Tabelle enthalten
				if (myTime == searchTime){
					//Genau den richtigen Wert in der Tabelle
					return getWert(i);
				}
				// Interpolieren des Wertes
				else {
					// Wert nur interpolierbar, wenn nicht der erste Wert
					if (i > 0){
						double myValue = interpoliereLinear(getWert(i), myTime, getWert(i-1), getTime(i-1), searchTime);
						return myValue;
					}
				}
			}
			
		}
		
		return Double.NaN;
	}
	
	
	private double interpoliereLinear(double aWert, double aWertTime, double bWert, double bWertTime, long targetTime){
		// For example, (1000, 2) and (1100, 4) give slope 0.02 and intercept -18, so time 1050
		// yields 3.
		double m  = (bWert-aWert)/(bWertTime-aWertTime);
		double t = bWert - (m*bWertTime);
		return (targetTime*m + t);
	}
	
	
	
	
}
