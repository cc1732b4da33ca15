package com.valdatia.cardataservice.auto_erkenn;

public class DoubleRingBuffer {

	double[] wertArray;
	int pos_to_fill = 0;
	
	public DoubleRingBuffer(int size) {
		wertArray = new double[size];
	}
	
	/**
	 * @param kmh
	 * @param rpm
	 * @return <0 noch nicht genug werte sonst den schnitt
	 */
	public double addWert(float kmh, float rpm) {
	
		wertArray[pos_to_fill] = rpm/kmh;
		pos_to_fill++;
		// Block mean, not sliding: with size 4, only calls 4, 8, 12 return a mean, all others -1.
		if(pos_to_fill>=wertArray.length) {
			pos_to_fill = 0;
			double temp = 0;
			for(int i=0;i<wertArray.length; i++) {
				temp += wertArray[i];
			}
			return temp/wertArray.length;
		}
		return -1.0;
	}
}
