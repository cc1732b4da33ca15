package com.valdatia.trackdrive.tasks;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.CarObject.Gaenge;

/**
 * Eine statische Klasse um im Nachhinein die Gänge anzuhand von speed/rpm zu ermitteln
 */
public final class GangLogik {

	/**
	 * Deltaschwelle bis zu der ein ermittelter Gang als Gang betrachtet wird
	 */
	private static final float DELTA_SCHWELLE = 0.025f;
	/**
	 * Drehzahlen unterhalb des STANDGAS_SCHWELLE schließen auf ungangbar
	 */
	private static final int STANDGAS_SCHWELLE = 1000;

	private GangLogik() {
	}

	/**
	 * Hier gehts los
	 *
	 * @param speedArray
	 * @param rpmArray
	 * @param gangArray
	 * @param cob
	 */
	public static void ermittleGaenge(final float[] speedArray, final short[] rpmArray, final byte[] gangArray, final int arraylengths, final CarObject cob) {

		// Order matters: single-sample spikes are smoothed before two-sample islands.
		first_pass(speedArray, rpmArray, gangArray, arraylengths, cob.getGangObj());
		second_pass(gangArray, arraylengths);
		third_pass(gangArray, arraylengths);
	}

	/**
	 * Hier wird das erste "grobe" ganglegen angegangen
	 *
	 * @param speedArray
	 * @param rpmArray
	 * @param gangArray
	 * @param gangObj
	 */
	private static void first_pass(final float[] speedArray, final short[] rpmArray, final byte[] gangArray, final int arraylengths, final Gaenge gangObj) {
		// Das erste Sample hat keinen Vorgänger zum Vergleich
		gangArray[0] = 0;
		// The rpm mask reads the short as unsigned, 0 to 65535. The speed check comes first, so
		// deltaRatio later divides by a nonzero speed and an rpm of at least 1000.
		for (int i = 1; i < arraylengths; i++) {
			// Ich will keine Ganglegung im Stand...
			if (speedArray[i] == 0) {
				gangArray[i] = 0;
			} else if ((rpmArray[i] & 0xffff) < STANDGAS_SCHWELLE) {
				// Rpm im niedrigen Bereich, ist nicht ganglegen
				gangArray[i] = 0;
			} else if (deltaRatio(speedArray, rpmArray, i) > DELTA_SCHWELLE) {
				// Zu große Änderung in der Ratio: kein stabiler Gang
				gangArray[i] = 0;
			} else {
				gangArray[i] = (byte) gangObj.gangBerechnung(speedArray[i], rpmArray[i]);
			}

		}
	}

	/**
	 * Hier kommt der zweite pass an: ganlegen nicht möglich ist immer, wenn der gang eine sprungstelle hat.
	 *
	 * @param gangArray
	 */
	private static void second_pass(final byte[] gangArray, final int arraylengths) {
		// Stops at length minus 2, so i+1 stays in bounds. Works in place, so a value changed at i
		// is already used when i+1 is checked. Examples: 3,4,3 becomes 3,3,3; 2,4,3 becomes 2,0,3.
		for (int i = 1, size = arraylengths - 1; i < size; i++) {
			// Ganginformation vergleichen
			if (gangArray[i - 1] != gangArray[i] && gangArray[i] != gangArray[i + 1]) {
				// Nur wenn beide Nachbarn übereinstimmen interpoliere ich
				if (gangArray[i + 1] == gangArray[i - 1]) {
					gangArray[i] = gangArray[i - 1];
				} else {
					// Ansonsten breche ich ab
					gangArray[i] = 0;
				}
			}
		}
	}

	/**
	 * Hier schaue ich mir die Sächen an, die der letzte pass nicht erwischt hat...
	 *
	 * @param gangArray
	 */
	private static void third_pass(final byte[] gangArray, final int arraylengths) {
		// Stops at length minus 3, so i+2 stays in bounds. A pair differing from both neighbours
		// takes the left neighbour's value, even when the outer neighbours differ: 3,4,4,3 becomes
		// 3,3,3,3 and 2,4,4,3 becomes 2,2,2,3.
		for (int i = 1, size = arraylengths - 2; i < size; i++) {
			// Vergleiche hinsichtlich eines 2er Samples
			if (gangArray[i - 1] != gangArray[i] && gangArray[i] == gangArray[i + 1] && gangArray[i + 1] != gangArray[i + 2]) {
				// Ähnlich wie oben angleichen
				gangArray[i] = gangArray[i - 1];
				gangArray[i + 1] = gangArray[i - 1];
			}
		}
	}

	/**
	 * Ermittelt die Delta - Ratio dieser Position zur Vorherigen
	 *
	 * @param speedArray
	 * @param rpmArray
	 * @param pos        - Die zu prüfende Position
	 * @return Das Delta zur vorherigen Position
	 */
	private static float deltaRatio(final float[] speedArray, final short[] rpmArray, final int pos) {
		// Speed per 1000 rpm. Example: 51 at 2000 rpm gives 25.5 and 50 at 2000 rpm gives 25, so
		// the delta is |1 - 25.5/25| = 0.02, below 0.025, and the gear is kept.
		float rpm1 = 1000f * speedArray[pos - 1] / (rpmArray[pos - 1] & 0xffff);
		float rpm2 = 1000f * speedArray[pos] / (rpmArray[pos] & 0xffff);
		return Math.abs(1 - (rpm1 / rpm2));
	}

}
