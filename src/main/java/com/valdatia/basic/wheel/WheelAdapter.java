package com.valdatia.basic.wheel;

/** Interface fuer die Datenquelle des Wheels */
public interface WheelAdapter {
	/**
	 * Liefert die Anzahl der Items
	 * @return Anzahl der Items
	 */
	int getItemsCount();

	/**
	 * gibt den Text des gegebenen Index (Postition auf dem Rad)
	 * @param index Index des Elements (0..length-1).
	 * @return der Text des jeweiligen Items
	 */
	public String getItem(int index);

	/**
	 * Liefert die maximale Textlänge der Items.
	 * @return die maximale Anzahl an Zeichen eines Items
	 */
	int getMaximumLength();
}
