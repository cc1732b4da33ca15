package com.valdatia.basic.ringspeicher;

/**
 * RingSpeicher für float mit Mittelwert-Bildung<br>
 * Wenn der RingSpeicher nur einen Wert speichern kann wird nur der letzte geliefert, es gibt aber keinen Mittelwert<br>
 * <b>Achtung:</b> keine Fehlerbehandlung oder Tests eingebaut, aufrufende Klasse muss aufpassen
 */

public class RingSpeicherFloat {

	private float running = 0;
	private int head = 0;
	private int tail = 0;
	private int count = 0;
	final int BUFFERSIZE;
	private float[] werte;

	/**
	 * Konstruktor mit Angabe der gewünschten Puffer-Größe
	 * 
	 * @param size
	 *            Puffer-Größe
	 */
	public RingSpeicherFloat(int size) {
		// Size must be at least 1. With size 1 no array is made, count stays 1, and the mean is
		// the last value.
		BUFFERSIZE = size;
		reset();
	}

	/**
	 * reset auf Anfangswerte, der Speicher wird neu angelegt
	 */
	public void reset() {
		running = 0;
		head = 0;
		tail = BUFFERSIZE - 1;
		// wenn der Puffer nur einen Wert hält wird keine Liste, sondern nur der Wert gespeichert
		if (BUFFERSIZE == 1)
			count = 1;
		else {
			werte = new float[BUFFERSIZE];
			count = 0;
		}
	}

	/**
	 * Mittelwert aller im Ringbuffer gespeicherten Werte
	 * 
	 * @return Mittelwert
	 */
	public float getMittelwert() {
		// NaN until the first add.
		return count == 0 ? Float.NaN : running / count;
	}

	/**
	 * neuen Wert hinzufügen. Bei voller Liste wird der alte Wert rausgeworfen und neuer ergänzt
	 * 
	 * @param wert
	 */
	public void add(float wert) {
		if (BUFFERSIZE == 1)
			running = wert;
		else {
			// Subtracts the value being overwritten (0 while filling), so running stays the sum of
			// the stored values. Example, size 3: 1,2,3 gives mean 2; adding 4 drops 1, giving
			// mean 3.
			running -= werte[head];
			werte[head] = wert;
			running += wert;
			head++;
			if (head >= werte.length)
				head = 0;
			if (head == tail) {
				tail++;
				if (tail >= werte.length)
					tail = 0;
			}
			if (count < BUFFERSIZE)
				count++;
		}
	}
}
