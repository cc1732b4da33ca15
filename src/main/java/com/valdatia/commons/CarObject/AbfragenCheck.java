package com.valdatia.commons.CarObject;

/**
 * Stellt Informationen ueber Funktionen bereit die das Auto ueber den OBD
 * unterstuetzt oder besondere Eigenschaften hat Daten ueber die Motorsteuerung
 * 
 */

public class AbfragenCheck {
	boolean schubbetrieb = false;
	boolean leistung = false;
	CarObject cob;

	/**
	 * Leaves cob null and both flags false, so isSchubbetrieb() and isLeistung() report false.
	 */
	public AbfragenCheck() {

	}

	public AbfragenCheck(CarObject cob) {
		this.cob = cob;
		// Both checks read cob, so cob must be assigned first.
		checkSchub();
		checkLeistung();
	}

	public boolean isSchubbetrieb() {
		return schubbetrieb;
	}

	public boolean isLeistung() {
		return leistung;
	}

	/**
	 * unterstuetzt das Fahrzeug den Schubbetrieb?
	 */
	private void checkSchub() {
		// bei Benzinern: Lambda-Sonde oder Oxy-Sensoren noetig

		if (cob.isBenzin()) {
			// A PID value above 0 counts as available.
			if (cob.getPIDs().getPid_lambda() > 0) {
				schubbetrieb = true;
			} else if (cob.getPIDs().getPid_oxy() > 0) {
				schubbetrieb = true;
			}
		} else {
			// bei Diesel so tun als ob immer unterstuetzt wird
			schubbetrieb = true;
		}
	}

	/**
	 * hat das FZG genug PIDs zur Berechnung der Leistung?
	 */
	private void checkLeistung() {
		// Only PRO vehicles are checked for power; UNI and GPS always report false.
		if (cob.getType() != CarObject.CO_TYPE.PRO) {
			leistung = false;
		} else {
			boolean alles_da = true;
			if (cob.isBenzin()) {
				if (cob.getPIDs().getPid_rpm() <= 0)
					alles_da = false;
				// Petrol engines need either the MAF or the CLV PID; one of them is enough.
				if (!(cob.getPIDs().getPid_maf() > 0 || cob.getPIDs()
						.getPid_clv() > 0))
					alles_da = false;
				if (cob.getPIDs().getPid_throt_benzin() <= 0)
					alles_da = false;
			} else {
				if (cob.getPIDs().getPid_rpm() <= 0)
					alles_da = false;
				if (cob.getPIDs().getPid_clv() <= 0)
					alles_da = false;
			}
			leistung = alles_da;
		}
	}
}
