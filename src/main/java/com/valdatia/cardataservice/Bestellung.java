/*
 * Holds, in final fields, a sync value list, a direct value list, the callback told about missing
 * values and a time-correction flag; the arrays are kept by reference, not copied.
 */
package com.valdatia.cardataservice;

public final class Bestellung {
	private final int[] sync;
	private final int[] direkt;
	private final CDSAbfrageCallback callback;
	private final boolean correction;

	public Bestellung(int[] syncwerte, int[] direktwerte, final CDSAbfrageCallback callback, final boolean correction) {
		this.sync = syncwerte;
		this.direkt = direktwerte;
		this.callback = callback;
		this.correction = correction;
	}

	public int[] getSyncListe() {
		return sync;
	}

	public int[] getDirektListe() {
		return direkt;
	}

	public CDSAbfrageCallback getCallback() {
		return callback;
	}

	public boolean timeCorrection() {
		return correction;
	}
}
