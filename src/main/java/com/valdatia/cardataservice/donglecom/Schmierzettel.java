/*
 * Mutable holder for data read from the car: three PID values and three ECU values, the FIN, the
 * protocol and the gearbox code, which reset sets back to zero and null.
 */
package com.valdatia.cardataservice.donglecom;

public final class Schmierzettel{ // Informativer Poolspeicher

	public int pids1, pids2, pids3;
	public int pids1_ecu, pids2_ecu, pids3_ecu;
	public String fin;
	public int protokol;
	public int getriebe;

	public Schmierzettel() {
		reset();
	}

	void reset(){
		fin = null;
		pids1 = pids2 = pids3 = protokol = getriebe = 0;
		pids1_ecu = pids2_ecu = pids3_ecu = 0;
	}
}
