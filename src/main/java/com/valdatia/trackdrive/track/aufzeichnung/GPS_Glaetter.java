package com.valdatia.trackdrive.track.aufzeichnung;

import android.location.Location;

/** Klasse, die Aufgezeichneten GPS Daten vor dem Speichern noch etwas glättet */
final class GPS_Glaetter {
	
	// Einstellungen
	private final static double FACTOR_ACCURACY_GOOD = 1;	// Punkt wird in den Mittelwert mit voller Staerken einbezogen, wenn genau genug
	private final static double FACTOR_ACCURACY_MEDIUM = 0.5;	// Punkt wird in den Mittelwert schwächer einbezogen
	private final static double FACTOR_ACCURACY_BAD = 0.25;	// Punkt wird in den Mittelwert sehr schwach einbezogen
	
	// 1->2->8->2->1 Glättung
	private final static double[] GLATT_FAKTOREN = {1,2,8,2,1};
	/**
	 * Ring buffer of the last five raw fixes; head is the newest slot.
	 */
	private final Location[] raw_locations = new Location[5];
	/**
	 * -1 means no fix has been stored yet.
	 */
	private int head = -1;
	private int count = 0;
	
	// HIER NOCH KALMAN FILTER EINBAUEN
		
	// handle to interface
	private final GPS_Interpolator mInterpolator;
	
	GPS_Glaetter(GPS_Interpolator.GPSFiller wpm) {
		mInterpolator = new GPS_Interpolator(wpm);
	}
	
	/**
	 * Called at the end of a recording. The smoothed output is centred two fixes back, so the last
	 * two raw fixes (older first) are passed on unsmoothed here.
	 */
	void fillup() {
		if (head == -1) { return; }
		
		int idx = head;
		Location letzte = raw_locations[idx];
		// Steps back one slot, wrapping from 0 to the end of the buffer.
		if (--idx == -1) { idx = raw_locations.length-1; }
		Location vorletzte = raw_locations[idx];
		// einmal zwei falsche punkte :'(
		if (count >= 4) { mInterpolator.take_new_glatt(vorletzte.getLatitude(), vorletzte.getLongitude(), vorletzte.getAltitude(), vorletzte.getSpeed()); }
		if (count >= 3) { mInterpolator.take_new_glatt(letzte.getLatitude(), letzte.getLongitude(), letzte.getAltitude(), letzte.getSpeed()); }
	}

	void takeNewRaw(Location loc) {
		// speichern
		head++;
		if (head >= raw_locations.length) head = 0;
		raw_locations[head] = loc;

		// versuchen zu glätten (hier nun MITTELWERT Glättung)
		count++;
		// Fixes 1 and 2 pass through raw and fixes 3 and 4 emit nothing. From fix 5 on, each
		// output is centred on the fix two back (fix 3, 4, ...), so the output sequence has no
		// gap.
		if (count >= 5) {

			// berechne zeiger
			int idx = head;
			double final_factor = 0;
			double tempLat = 0; double tempLon = 0; double tempAlt = 0; double tempSpd = 0;
			for (int i = 0; i < 5; i++) {
				// With all accuracies under 50 the weights sum to 14 and the middle fix counts
				// 8/14. If the middle fix has accuracy 60, its weight drops to 4 and the sum to
				// 10.
				double tempfactor = GLATT_FAKTOREN[i]*getAccFac(raw_locations[idx].getAccuracy());
				final_factor += tempfactor;
				tempLat += raw_locations[idx].getLatitude() * tempfactor;
				tempLon += raw_locations[idx].getLongitude() * tempfactor;
				tempAlt += raw_locations[idx].getAltitude() * tempfactor;
				tempSpd += raw_locations[idx].getSpeed() * tempfactor;
				// Walks backwards from head, wrapping from 0 to 4.
				if (--idx < 0) { idx = 4; }
			}
			tempLat = tempLat/final_factor;
			tempLon = tempLon/final_factor;
			tempAlt = tempAlt/final_factor;
			tempSpd = tempSpd/final_factor;
			
			mInterpolator.take_new_glatt(tempLat, tempLon, tempAlt, tempSpd);
		} else if (count < 3) mInterpolator.take_new_glatt(raw_locations[head].getLatitude(), raw_locations[head].getLongitude(), raw_locations[head].getAltitude(), raw_locations[head].getSpeed());
		
	}

	// Accuracy --> Gewicht
	private double getAccFac(final float acc) {
		// Accuracy is in metres: under 50 gives full weight, 50 to under 100 gives half, and 100
		// or more gives a quarter.
		if (acc < 50) return FACTOR_ACCURACY_GOOD;
		else if (acc < 100) return FACTOR_ACCURACY_MEDIUM;
		else return FACTOR_ACCURACY_BAD; 
	}
	
}
