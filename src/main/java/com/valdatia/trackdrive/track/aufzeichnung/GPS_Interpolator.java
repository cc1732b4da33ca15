/*
 * Takes already smoothed points and passes five outputs per input to a GPSFiller, except for the
 * first input, which yields one point with STATUS_GPS_FIRST. The second input yields four linear
 * steps from the previous point, then the point itself. Every later input yields four steps, with
 * latitude and longitude on a parabola through the last three points and altitude and speed
 * linear, then the point itself. Callers only need to call take_new_glatt in time order, because
 * the last three points are held internally.
 */
package com.valdatia.trackdrive.track.aufzeichnung;

import com.valdatia.trackdrive.track.Track;

/** Klasse, welche lin. oder quadratisch zwischen mehreren Punkten interpoliert.
 * 
 * 	-> erster Punkt 		= STATUS_GPS_FIRST
 * 	-> falls nur zwei 		= linear (STATUS_GPS_LIN_ZW_FAKES, STATUS_GPS_FAKE_GLATT)
 * 	-> sonst 				= quadratisch (STATUS_GPS_QUAD_INTERP, STATUS_GPS_GLATT_INSERT)
 * 
 * */

final class GPS_Interpolator {
	
	/**
	 * Shift registers indexed by the three constants below; index 2 always holds the newest point
	 * and older values move down on each call.
	 */
	private final double[] latitudes = new double[3];
	private final double[] longitudes = new double[3];
	private final double[] altitudes = new double[3];
	private final double[] speeds = new double[3];

	private final static int vorvorletzter = 0;
	private final static int vorletzter = 1;
	private final static int letzter = 2;
	
	/**
	 * Never reset, so one instance serves one continuous run of points.
	 */
	private int count = 0;
	
	// handle to interface
	private final GPSFiller eWPM;
	
	
	GPS_Interpolator(GPSFiller wpm) {
		eWPM = wpm;
	}
	
	// ein neuer GLATTER Punkt kommt rein
	void take_new_glatt(double lat, double lon, double alt, double speed) {
		// neue Werte reinschieben
		latitudes[vorvorletzter] = latitudes[vorletzter];
		latitudes[vorletzter] = latitudes[letzter];
		latitudes[letzter] = lat;
		
		longitudes[vorvorletzter] = longitudes[vorletzter];
		longitudes[vorletzter] = longitudes[letzter];
		longitudes[letzter] = lon;
		
		altitudes[vorvorletzter] = altitudes[vorletzter];
		altitudes[vorletzter] = altitudes[letzter];
		altitudes[letzter] = alt;
		
		speeds[vorvorletzter] = speeds[vorletzter];
		speeds[vorletzter] = speeds[letzter];
		speeds[letzter] = speed;
		
		count++;
		
		if (count == 1) {
			
			eWPM.fill_gps(latitudes[letzter],longitudes[letzter], altitudes[letzter], speeds[letzter], Track.STATUS_GPS_FIRST);
			return;
			
		} else if (count <= 2) {
			
			// lin-interpoliert füllen --------------------
			for (int i = 1; i < 5; i++) {	
				
				double tempLat = lin_interp(latitudes[vorletzter],latitudes[letzter], 4, i);
				double tempLon = lin_interp(longitudes[vorletzter], longitudes[letzter], 4, i);
				double tempAlt = lin_interp(altitudes[vorletzter], altitudes[letzter], 4, i);
				double tempSpd = lin_interp(speeds[vorletzter], speeds[letzter], 4, i);
				
				eWPM.fill_gps(tempLat, tempLon, tempAlt, tempSpd, Track.STATUS_GPS_LIN_ZW_FAKES);
				
			}
			
			// und noch den aktuellen punkt
			eWPM.fill_gps(latitudes[letzter],longitudes[letzter], altitudes[letzter], speeds[letzter], Track.STATUS_GPS_FAKE_GLATT);
			
		} else {
			
			// quadratisch interpoliert füllen --------------------
			for (int i = 1; i < 5; i++) {	
				// The parabola through (-1,f0), (0,f1), (1,f2) is evaluated between the previous
				// and the newest point, so the curve bends toward the older trend.
				double tempLat = qu_interp(latitudes[vorvorletzter],latitudes[vorletzter],latitudes[letzter], 4, i);
				double tempLon = qu_interp(longitudes[vorvorletzter], longitudes[vorletzter], longitudes[letzter], 4, i);
				// Altitude and speed use only the last two points, even when three are available.
				double tempAlt = lin_interp(altitudes[vorletzter], altitudes[letzter], 4, i);				
				double tempSpd = lin_interp(speeds[vorletzter], speeds[letzter], 4, i);
				
				eWPM.fill_gps(tempLat, tempLon, tempAlt, tempSpd, Track.STATUS_GPS_QUAD_INTERP);
			}
			
			// den aktuellen punkt noch to line
			eWPM.fill_gps(latitudes[letzter],longitudes[letzter], altitudes[letzter], speeds[letzter], Track.STATUS_GPS_GLATT_INSERT);
		}
			
	}
	
	
	// --------------------
	
	// quadratische interpolation
	private double qu_interp(double f0, double f1, double f2, double zwischenschritte, double schrittnummer) {
		// Steps i = 1..4 with 4 intermediate steps give t = 0.2..0.8. For example, f0=0, f1=1,
		// f2=4 and t=0.4 give 1+0.8+0.16=1.96, which is 1.4 squared.
		double faktor = schrittnummer/(1+zwischenschritte);
		
		return f1 + faktor * (((f2-f0)/2)) + (faktor*faktor) * ((f2-2*f1+f0)/2);
	}
	
	/**
	 * Returns f0+(f1-f0)*i/5, so f1 itself is never returned. For example, 10 and 20 with i=1 give
	 * 12, and with i=4 give 18.
	 */
	private double lin_interp(double f0, double f1, double zwischenschritte, double schrittnummer) {
		return ((f1-f0)/(1+zwischenschritte))*schrittnummer + f0;
	}
	
	// --------------------

	public interface GPSFiller {
		
		void fill_gps(double lat, double lon, double alt, double spd, int status);
		
	}
}
