/*
 * Keeps a moving average of the last BUFFERSIZE values in a running sum. Each add subtracts the
 * slot it overwrites, which is 0 until the array has filled, and then adds the new value.
 */
package com.valdatia.zeiger.zifferblatt.buffer;

public class Mittelung {

	double[] werte;
	int head = 0;
	int tail = 0;
	int count = 0;
	double running = 0;
	
	final int BUFFERSIZE;
	
	
	public Mittelung(int buffersize){
		this.BUFFERSIZE = buffersize;
		reset();
	}
	
	
	public void reset(){
		werte = new double[BUFFERSIZE];
		head = 0;
		tail = BUFFERSIZE-1;
		running = 0;
		count=0;
	}
	

	public void add(float wert){
		add((double)wert);
	}
	
	
	public void add(double wert){
		
		running = running - werte[head];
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
		
		
		if (tail >= werte.length){
			tail = 0;
		}
		
	}
	
	public double getMittelwert(){
		// Before any add, count is 0, so this returns NaN. With size 3, adding 1, 2, 3, 4 gives
		// (2+3+4)/3 = 3.
		double rueck = running/count;
		return rueck;
	}
	
	
	
	
	
	
}
