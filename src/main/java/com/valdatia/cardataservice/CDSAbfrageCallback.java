package com.valdatia.cardataservice;

/**
 * Called only when some of the requested PIDs are missing, never when all exist.
 */
public interface CDSAbfrageCallback {
	/** wird nur aufgerufen, wenn nicht alle verlangten PIDs vorhanden sind */
	public void nicht_alle_pids_vorhanden();
}
