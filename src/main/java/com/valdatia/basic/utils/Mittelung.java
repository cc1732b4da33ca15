package com.valdatia.basic.utils;

/**
 * Mittel von Werten. Anzahl Werte fixiert<br>
 * wenn keine INteger gebraucht werden in RingSpeicher suchen
 */

public class Mittelung {
	double[] werte;
	int head = 0;
	int tail = 0;
	int count = 0;
	double running = 0;
	final int BUFFERSIZE;

	public Mittelung(int size) {
		BUFFERSIZE = size;
		reset();
	}

	/**
	 * Reset aller Werte, der RingPuffer wird neu alloziert
	 */
	public void reset() {
		werte = new double[BUFFERSIZE];
		head = 0;
		tail = BUFFERSIZE - 1;
		running = 0;
		count = 0;
	}

	/**
	 * Widens to double, so values are summed in double precision.
	 */
	public void add(float f) {
		add((double) f);
	}

	public void add(double wert) {
		// Removes the overwritten oldest value (0 while filling) from the running sum before
		// adding the new one.
		running -= werte[head];
		werte[head] = wert;
		running += wert;
		head++;
		if (head >= werte.length)
			head = 0;
		if (head == tail)
			tail++;
		count++;
		if (count > BUFFERSIZE)
			count = BUFFERSIZE;

		if (tail >= werte.length)
			tail = 0;
	}

	/**
	 * Divides by the number of stored values, at most BUFFERSIZE. Before the first add this is
	 * 0/0, giving NaN.
	 */
	public double getMittelwert() {
		return running / count;
	}

}
