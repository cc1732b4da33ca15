package com.valdatia.bt;

/** Interface für die BT-Verbindung (wobei zwischen BTLE und normal nicht unterschieden wird). */
public interface BTConnectionManagerBase {

	/** Verbindung MIT der (als MAC-Adresse gegebenen) BT-Instanz herstellen */
	void connect(MAC addr);

	/** Verbindung trennen */
	void disconnect();

	/** schliesse die Verbindung und raeume auf. */
	void shutdown();

	/** sende einen Integer (immer nur ein Byte!) an die andere Seite (Chip).  */
	boolean send(int val);

	/** sende Daten, die im Byte-Array gegeben sind, and die andere Seite (Chip).  */
	boolean send(byte[] data);

	/**
	 * Unlike setWatchDogTime, this interface fixes no unit for new_time.
	 */
	void setDongleTiming(int new_time);

	/**
	 * tries and warning_time go to the implementation; no unit is fixed here either.
	 */
	void startConTest(int tries, int warning_time);

	/** Watchdog auf diese Zeit in Millisekunden setzen. */
	void setWatchDogTime(int millis);
}
