/*
 * Keeps a moving average over the last BUFFERSIZE values in a ring buffer, with a running sum so
 * the mean needs no loop.
 */
package com.valdatia.cardataservice.debug;

public class Mittelung {

	double[] werte;
	int head=0;
	int tail=0;
	int count = 0;
	double running = 0;
	final int BUFFERSIZE;
	
	public Mittelung(int size) {
		BUFFERSIZE = size;
		reset();
	}
	
	public void reset(){
		werte = new double[BUFFERSIZE];
		head = 0;
		tail = BUFFERSIZE-1;
		running = 0;
		count = 0;
	}

	public void add(float f) {
	 	add((double)f);
	}	
	
	public void add(double wert) {
		// The oldest slot's value leaves the sum as the new one enters; size 3, adding 1,2,3,4
		// gives sum 9, count 3, mean 3.
		running -= werte[head];
		werte[head] = wert;
		running += wert;
		head++;
		if (head >= werte.length){
			head = 0;
		}
		if (head == tail){
			tail++;
		}
		count++;
		if (count > BUFFERSIZE){
			count = BUFFERSIZE;
		}
		if (tail >= werte.length){ // tail kann hinter das Pufferende laufen
			tail = 0;
		}
	}

	public double getMittelwert() {
		// With no values yet, count is 0 and the result is NaN.
		return running / count;	
	}
}
