/*
 * Computes summary statistics for a recorded track, either over the whole track or over a chosen
 * range of data points, and stores them in public fields that callers read afterwards. calc_stats
 * and calc_stats_segment cache the range they last worked on and then run the private helpers.
 * Each helper walks the track's parallel data arrays between two inclusive indices. Distance and
 * time are computed first because average speed, engine energy and the consumption averages use
 * them, and calcLeistung runs before calcVerbrauch because efficiency uses the energy it stores.
 * check_global and check_segment tell callers whether the cached results already match a given
 * count or range.
 */
package com.valdatia.trackdrive.track;

import com.valdatia.trackdrive.TrackDrive;

/**
 * Statistiken über Track/Segment
 */
public class Statistiken {

	/**
	 * Last index used for the global statistics; since it starts at 0, a track whose getDrawSize()
	 * is 1 is never computed and keeps the initial field values.
	 */
	private int stat_global_anzahl_calced = 0;
	/**
	 * Together with the next field, the cached segment bounds, stored with von <= bis; the initial
	 * 0..0 makes a request for that range count as already computed.
	 */
	private int stat_last_segment_von = 0;
	private int stat_last_segment_bis = 0;
	private Track track;
	
	/**
	 * Its berechne runs over the same range as the other statistics, with the same global flag.
	 */
	private Kurvenberechnung kurven;
	
	/**
	 * Only keeps the track; no statistics exist until calc_stats or calc_stats_segment is called.
	 */
	public Statistiken(Track t) {
		track=t;
		kurven = new Kurvenberechnung();
	}
	
	public void calc_stats(Track t) {
		// Last valid index, used as an inclusive bound by all helpers, e.g. 500 points give
		// 0..499.
		int anzElements = t.getDrawSize()-1;
		track = t;
		// Recomputes only when the last index changed, so a different track with the same size
		// keeps the old results even though track is replaced above.
		if(anzElements != stat_global_anzahl_calced) {
			stat_global_anzahl_calced = anzElements;
			kurven.berechne(track,0,anzElements,true);
			stat_global_strecke = calcStrecke(0,anzElements);
			stat_global_zeit = calcZeit(0, anzElements);
			stat_global_speed_max = calcSpeedMax(0, anzElements);
			// Metres per second times 3.6 gives km/h, e.g. 1000 m in 120 s is 8.33 m/s, about 30
			// km/h; a time of 0 yields Infinity or NaN in float arithmetic.
			stat_global_speed_avg = (float) stat_global_strecke / stat_global_zeit * 3.6f;
			calcRPM(0,anzElements,true);
			calcLeistung(0, anzElements,true);
			calcDrehmo(0,anzElements,true);
			calcGquerMax(0, anzElements,true);
			calcGlangsMax(0, anzElements,true);
			// The fraction from calcVollgasCount times 100 gives a percentage.
			stat_global_vollgasTeil = calcVollgasCount(0, anzElements) * 100f;
			stat_global_gangWechsel = calcGangwechsel(0, anzElements);
			calcHoehenzeugs(0,anzElements,true);
			calcVerbrauch(0,anzElements,true);
		}
	}
	/**
	 * Compares against the cached last index, so callers must pass getDrawSize()-1, not the size
	 * itself.
	 */
	public boolean check_global(int anz) {
		if(anz == stat_global_anzahl_calced) return true;
		else return false;
	}
	
	/**
	 * Bounds are ordered first, so (80,20) and (20,80) both match a cached 20..80.
	 */
	public boolean check_segment(int posAnf, int posEnd) {
		int von, bis;
		if(posAnf<posEnd) {
			von = posAnf;
			bis = posEnd;
		} else {
			von = posEnd;
			bis = posAnf;
		}
		if(stat_last_segment_von == von && stat_last_segment_bis == bis) return true;
		else return false;
	}
	
	public void calc_stats_segment(Track t, int posAnf, int posEnd) {
		int von, bis;
		// The selection may be made in either direction, and the helpers need von <= bis.
		if(posAnf<posEnd) {
			von = posAnf;
			bis = posEnd;
		} else {
			von = posEnd;
			bis = posAnf;
		}
		track = t;
		// Skips all work when the same range was computed last time.
		if(stat_last_segment_von != von || stat_last_segment_bis != bis) {
			stat_last_segment_von = von;
			stat_last_segment_bis = bis;
			stat_segment_strecke = calcStrecke(von,bis);
			stat_segment_zeit = calcZeit(von,bis);
			stat_segment_speed_max = calcSpeedMax(von,bis);
			stat_segment_speed_avg = (float) stat_segment_strecke / stat_segment_zeit * 3.6f;
			calcRPM(von, bis,false);
			calcLeistung(von,bis,false);
			calcDrehmo(von,bis,false);
			calcGquerMax(von, bis,false);
			calcGlangsMax(von,bis,false);
			stat_segment_vollgasTeil = calcVollgasCount(von,bis) * 100f;
			stat_segment_gangWechsel = calcGangwechsel(von,bis);
			kurven.berechne(track, von,bis,false);
			calcHoehenzeugs(von,bis,false);
			calcVerbrauch(von,bis,false);
		}
	}
	
	// global-------------------------------------------------------------------
		public int stat_global_strecke = 0;
		public long stat_global_zeit = 0;
		public float stat_global_speed_max = 0;
		public float stat_global_speed_avg = 0;
		public int stat_global_rpm_max = 0;
		public int stat_global_rpm_avg = 0;
		public int stat_global_leistung_max = 0;
		public int stat_global_leistung_avg = 0;
		public int stat_global_drehmo_max = 0;
		public int stat_global_drehmo_avg = 0;
		public float stat_global_gQuer_max = 0;
		public float stat_global_gQuer_avg = 0;
		public float stat_global_gAcc_max = 0;
		public float stat_global_gAcc_avg = 0;
		public float stat_global_gBrems_max = 0;
		public float stat_global_gBrems_avg = 0;
		public float stat_global_vollgasTeil = 0;
		public int stat_global_gangWechsel = 0;
		public int stat_global_kurvenL = 0;
		public int stat_global_kurvenR = 0;
		public int stat_global_laengsteGerade = 0;
		public int stat_global_hMin = 10000;
		public int stat_global_hMax = 0;
		public int stat_global_hSumme_Max = 0;
		public float stat_global_steigung_max = -1;
		public float stat_global_gefalle_max = -1;
		public double stat_global_BENZIN_max_p_h = 0;
		public double stat_global_BENZIN_max_p_100km = 0;
		public double stat_global_BENZIN_avg_p_h = 0;
		public double stat_global_BENZIN_avg_p_100km = 0;
		public double stat_global_BENZIN_abs_in_liter = 0;
		public double stat_global_CO2_max = 0;
		public double stat_global_CO2_avg = 0;
		public double stat_global_CO2_abs = 0;
		public double stat_global_benzinkosten = 0;
		public float stat_global_energieVerbrauch = 0;
		public float stat_global_motorWirkGrad = 0;
		public double stat_global_motorEnergie = 0;
	
	// segment------------------------------------------------------------------
		public int stat_segment_strecke = 0;
		public long stat_segment_zeit = 0;
		public float stat_segment_speed_max = 0;
		public float stat_segment_speed_avg = 0;
		public int stat_segment_rpm_max = 0;
		public int stat_segment_rpm_avg = 0;
		public int stat_segment_leistung_max = 0;
		public int stat_segment_leistung_avg = 0;
		public int stat_segment_drehmo_max = 0;
		public int stat_segment_drehmo_avg = 0;
		public float stat_segment_gQuer_max = 0;
		public float stat_segment_gQuer_avg = 0;
		public float stat_segment_gAcc_max = 0;
		public float stat_segment_gAcc_avg = 0;
		public float stat_segment_gBrems_max = 0;
		public float stat_segment_gBrems_avg = 0;
		public float stat_segment_vollgasTeil = 0;
		public int stat_segment_gangWechsel = 0;
		public int stat_segment_kurvenL = 0;
		public int stat_segment_kurvenR = 0;
		public int stat_segment_laengsteGerade = 0;
		public int stat_segment_hMin = 10000;
		public int stat_segment_hMax = 0;
		public int stat_segment_hSumme_Max = 0;
		public float stat_segment_steigung_max = -1;
		public float stat_segment_gefalle_max = -1;
		public double stat_segment_BENZIN_max_p_h = 0;
		public double stat_segment_BENZIN_max_p_100km = 0;
		public double stat_segment_BENZIN_avg_p_h = 0;
		public double stat_segment_BENZIN_avg_p_100km = 0;
		public double stat_segment_BENZIN_abs_in_liter = 0;
		public double stat_segment_CO2_max = 0;
		public double stat_segment_CO2_avg = 0;
		public double stat_segment_CO2_abs = 0;
		public double stat_segment_benzinkosten = 0;
		public float stat_segment_energieVerbrauch = 0;
		public float stat_segment_motorWirkGrad = 0;
		public double stat_segment_motorEnergie = 0;

	// helfer-------------------------------------------------------------------
		
	private int calcStrecke(int von, int bis) {
		double temp=0;
		for (int i = von; i <= bis; i++) {
			// Both ends are inclusive, so the distance entry stored at index von is counted too.
			temp += track.data_distances[i]; // in m
		}
		return (int) Math.round(temp);
	}
	private long calcZeit(int von, int bis) {
		// Timestamps are in milliseconds; integer division truncates, e.g. 125900 ms gives 125 s.
		return (track.data_timestamps[bis] - track.data_timestamps[von]) / 1000; // in s
	}
	private float calcSpeedMax(int von, int bis) {
		float temp, speedmax;
		// Starting at 0 means an empty range or only negative values returns 0.
		temp = speedmax = 0;
		for (int i = von; i <= bis; i++) {
			temp = track.data_speed[i];
			if(temp>speedmax) speedmax = temp;
		}
		return speedmax;
	}
	private void calcGquerMax(int von, int bis, boolean global) {
		double temp, avg, gmax = 0;
		avg = 0;
		for (int i = von; i <= bis; i++) {
			// Absolute value so both directions count alike; the average divides by every point in
			// the range.
			temp = Math.abs(track.data_g_quer[i]);
			avg += temp;
			if(temp>gmax) gmax = temp;
		}
		if(global) {
			stat_global_gQuer_max = (float) gmax;
			stat_global_gQuer_avg = (float) (avg / (bis-von+1));
		} else {
			stat_segment_gQuer_max = (float) gmax;
			stat_segment_gQuer_avg = (float) (avg / (bis-von+1));
		}
	}
	private void calcGlangsMax(int von, int bis, boolean global) {
		double tempA, tempB, gAcc, gBrems, avgA, avgB;
        gAcc = gBrems = 0;
        avgA = avgB = 0;
		for (int i = von; i <= bis; i++) {
			// Negative values are braking, kept negative so gBrems holds the most negative value;
			// zero counts as acceleration. Both averages divide by all points, e.g. -0.4 and 0.2
			// give a braking average of -0.2 and an acceleration average of 0.1.
			if(track.data_g_langs[i]<0) {
				tempB = track.data_g_langs[i];
				avgB += tempB;
				if(tempB<gBrems) gBrems = tempB;
			} else {
				tempA = track.data_g_langs[i];
				avgA += tempA;
				if(tempA>gAcc) gAcc = tempA;
			}
		}
		if(global) {
			stat_global_gAcc_max = (float) gAcc;
			stat_global_gBrems_max = (float) gBrems;
			stat_global_gBrems_avg = (float) (avgB / (bis-von+1));
			stat_global_gAcc_avg = (float) (avgA / (bis-von+1));
		} else {
			stat_segment_gAcc_max = (float) gAcc;
			stat_segment_gBrems_max = (float) gBrems;
			stat_segment_gBrems_avg = (float) (avgB / (bis-von+1));
			stat_segment_gAcc_avg = (float) (avgA / (bis-von+1));
		}
	}
	private void calcRPM(int von, int bis, boolean global) {
		int rpmmax, rpmavg, counter;
		rpmmax = rpmavg = counter = 0;
		for (int i = von; i <= bis; i++) {
			// Only points whose status has bit 0x2000 set contribute to maximum and average.
			if((track.data_wp_status[i] & 0x2000) != 0) { // drehzahl vorhanden
				counter++;
				rpmavg += track.data_rpm[i] ;
				if(track.data_rpm[i]>rpmmax)rpmmax=track.data_rpm[i];
			}
		}
		// With one sample the sum already is the average, with none it stays 0; integer division
		// truncates.
		if (counter>1)rpmavg /= counter;
		if(global) {
			stat_global_rpm_max = rpmmax;
			stat_global_rpm_avg = rpmavg;
		} else {
			stat_segment_rpm_max = rpmmax;
			stat_segment_rpm_avg = rpmavg;
		}
	}
	private void calcLeistung(int von, int bis, boolean global) { //leistung in ps
        float psmax, psavg;
        psmax = psavg = 0;
		int counter = 0;
		for (int i = von; i <= bis; i++) {
			if((track.data_wp_status[i] & 0x10000) != 0) { // leistung vorhanden
				counter ++;
				psavg += track.data_leistung[i];
				if(track.data_leistung[i]>psmax)psmax=track.data_leistung[i];
			}
		}
		if (counter>1) psavg /= counter;
		if(global) {
			// Seconds divided by 3600 times average PS gives PS-hours, e.g. 1800 s at 60 PS gives
			// 30; relies on the time field being set earlier in the same run.
			stat_global_motorEnergie = stat_global_zeit /3600f* psavg; //P*t = ps-stunden / 3600s = 1h
			stat_global_leistung_max = (int) psmax;
			stat_global_leistung_avg = (int) psavg;
		} else {
			stat_segment_motorEnergie = stat_segment_zeit /3600f* psavg; //P*t = ps-stunden / 3600s = 1h
			stat_segment_leistung_max = (int) psmax;
			stat_segment_leistung_avg = (int) psavg;
		}
	}
	private void calcDrehmo(int von, int bis, boolean global) {
        float nmmax, nmavg;
        nmmax = nmavg = 0;
		int counter = 0;
		for (int i = von; i <= bis; i++) {
			if((track.data_wp_status[i] & 0x20000) != 0) { // drehmoment vorhanden
				counter++;
				nmavg += track.data_drehmoment[i];
				if(track.data_drehmoment[i]>nmmax)nmmax=track.data_drehmoment[i];
			}
		}
		// Same averaging rule as the other helpers; the float result is truncated to int when
		// stored.
		if (counter>1) nmavg /= counter;
		if(global) {
			stat_global_drehmo_max = (int) nmmax;
			stat_global_drehmo_avg = (int) nmavg;
		} else {
			stat_segment_drehmo_max = (int) nmmax;
			stat_segment_drehmo_avg = (int) nmavg;
		}
	}
	private void calcVerbrauch(int von, int bis, boolean global) { //alles in liter
		double temp_litergesamt, temp_max_ph, temp_max_p100km;
        temp_litergesamt = temp_max_ph = temp_max_p100km = 0;
		for (int i = von; i <= bis; i++) {
			if((track.data_wp_status[i] & 0x4000) != 0) { // verbrauch vorhanden
				// Each sample covers a fifth of a second, so 18 l/h contributes 18/3600/5 = 0.001
				// l.
				temp_litergesamt += (track.data_verbrauch_lph[i] / 3600d / 5d); // l/h auf einen von 5 messpunkten pro sekunde
				if(track.data_verbrauch_lph[i] > temp_max_ph) temp_max_ph = track.data_verbrauch_lph[i] ;
				if(track.data_verbrauch_lkm[i] > temp_max_p100km) temp_max_p100km = track.data_verbrauch_lkm[i] ;
			}
		}
		if(global) {
			stat_global_BENZIN_max_p_h = temp_max_ph;
			stat_global_BENZIN_max_p_100km = temp_max_p100km;
			// Litres divided by hours; a time of 0 yields Infinity or NaN.
			stat_global_BENZIN_avg_p_h = temp_litergesamt / (stat_global_zeit / 3600d);
			// Distance is in metres, so litres per metre times 100000 gives litres per 100 km,
			// e.g. 2 l over 20000 m gives 10.
			stat_global_BENZIN_avg_p_100km = temp_litergesamt / stat_global_strecke  * 100000d;
			stat_global_BENZIN_abs_in_liter = temp_litergesamt;
			// Price per litre from the global settings, multiplied by the summed litres.
			stat_global_benzinkosten = stat_global_BENZIN_abs_in_liter * TrackDrive.settings.benzinPreis;
			stat_global_CO2_max = stat_global_BENZIN_max_p_h * 2350d / 1000d;
			stat_global_CO2_avg = stat_global_BENZIN_avg_p_100km * 2350d / 100d;
			stat_global_CO2_abs = stat_global_BENZIN_abs_in_liter * 2350d / 1000d;
			// Litres are multiplied by two constants to give the kWh value the comment names.
			stat_global_energieVerbrauch = (float) (stat_global_BENZIN_abs_in_liter * 11.3d * 0.75d); // kwh
			// Uses the motorEnergie value calcLeistung stored earlier; the zero check avoids
			// dividing by zero when no consumption was recorded.
			if(stat_global_energieVerbrauch != 0) stat_global_motorWirkGrad = (float) (stat_global_motorEnergie/stat_global_energieVerbrauch*100d); // in %
			else stat_global_motorWirkGrad = 0;
		} else {
			stat_segment_BENZIN_max_p_h = temp_max_ph;
			stat_segment_BENZIN_max_p_100km = temp_max_p100km;
			stat_segment_BENZIN_avg_p_h = temp_litergesamt / (stat_segment_zeit / 3600d);
			stat_segment_BENZIN_avg_p_100km = temp_litergesamt / stat_segment_strecke  * 100000d;
			stat_segment_BENZIN_abs_in_liter = temp_litergesamt;
			stat_segment_benzinkosten = stat_segment_BENZIN_abs_in_liter * TrackDrive.settings.benzinPreis;
			stat_segment_CO2_max = stat_segment_BENZIN_max_p_h * 2350d / 1000d;
			stat_segment_CO2_avg = stat_segment_BENZIN_avg_p_100km * 2350d / 100d;
			stat_segment_CO2_abs = stat_segment_BENZIN_abs_in_liter * 2350d / 1000d;
			stat_segment_energieVerbrauch = (float) (stat_segment_BENZIN_abs_in_liter * 11.3d * 0.75d); // kwh
			if(stat_segment_energieVerbrauch != 0) stat_segment_motorWirkGrad = (float) (stat_segment_motorEnergie/stat_segment_energieVerbrauch*100d); // in %
			else stat_segment_motorWirkGrad = 0;
		}
	}
	private float calcVollgasCount(int von, int bis) {
		int counter = 0;
		// The upper bound is exclusive here and the divisor is bis-von, e.g. 0..10 tests 10
		// points; von == bis gives 0/0, which is NaN.
		for (int i = von; i < bis; i++) {
			// Only the low byte of the throttle value is compared, and only values above 95 count.
			if((track.data_throttle[i] & 0xff) > 95) counter++;
		}
		return ((float)counter / (bis-von));
	}
	private int calcGangwechsel(int von, int bis) {
		int count = 0;
		// oldG starts at 0, so the first nonzero gear already counts; gear 0 is ignored and does
		// not reset oldG, e.g. 0,2,2,0,3 counts 2.
		int oldG = 0;
		int newG = 0;
		for (int i = von; i <= bis; i++) {
			if((track.data_wp_status[i] & 0x80000) != 0) { // gang vorhanden
				newG = (track.data_gang[i] & 0xff);
				if(newG != 0 && oldG != newG){
					count++;
					oldG = newG;
				}
			}
		}
		return count;
	}
	private void calcHoehenzeugs(int von, int bis, boolean global) {
		double tempA,tempB,min,max,summe;
		// Start values for the altitude minimum and maximum; the loop and the check after it
		// replace them with values from von up to bis.
		min = 9999; max = 0;
		summe = 0;
		// summe adds absolute differences between neighbours, so climbs and descents both increase
		// it.
		tempA = track.data_altitude[von];
		for (int i = von+1; i <= bis; i++) {
			tempB = track.data_altitude[i];
			summe += Math.abs(tempB-tempA);
			// The loop checks only the previous point, tempA, so the final point is not covered
			// inside it.
			if(tempA<min)min=tempA;
			if(tempA>max)max=tempA;
			tempA = tempB;
		}
		// Covers the last point, and the single point when von equals bis.
		if(tempA<min)min=tempA;
		if(tempA>max)max=tempA;
		if(global) {
			// Altitudes are rounded to the nearest whole number before storing.
			stat_global_hMin = (int) Math.round(min);
			stat_global_hMax = (int) Math.round(max);
			stat_global_hSumme_Max = (int) Math.round(summe);
		} else {
			stat_segment_hMin = (int) Math.round(min);
			stat_segment_hMax = (int) Math.round(max);
			stat_segment_hSumme_Max = (int) Math.round(summe);
		}
	}
}
