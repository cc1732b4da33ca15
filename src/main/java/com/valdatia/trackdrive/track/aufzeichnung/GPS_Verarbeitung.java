/*
 * Feeds locations into a GPS_Glaetter. Where two fixes are more than 1.5 s apart, it first inserts
 * locations interpolated linearly for each missing second. After record_stopped, input is ignored
 * and the smoother is flushed.
 */
package com.valdatia.trackdrive.track.aufzeichnung;

import android.location.Location;

final class GPS_Verarbeitung
{
	private Location last_location = null;
	private boolean active = true;
	private final GPS_Glaetter mGPS_Glaetter;
	
	GPS_Verarbeitung(GPS_Interpolator.GPSFiller wpm)
	{
		mGPS_Glaetter = new GPS_Glaetter(wpm);
	}

	void record_stopped() 
	{
		active = false; // keine GPS daten mehr einpflegen
		mGPS_Glaetter.fillup();
	}
	
	void handleLocation(Location new_location)
	{
		if (active) 
		{
			if (last_location != null)
			{
				// prüfen auf Lücken
		        if (new_location.getTime() - last_location.getTime() > 1500)
		        {
		        	// Returns without passing on the new fix or updating last_location.
		        	if (last_location.getTime() == 0) return;
		        	// Example: a 3000 ms gap rounds to 3, and missing becomes 2, so two filler
		        	// points are made at 1/3 and 2/3 of the way.
		        	int missing = Math.round((new_location.getTime() - last_location.getTime()) / 1000f);
		        	missing--; // sekunden, und nicht anzahl der Lücken
		        	
		        	for (int i = 0; i < missing; i++)
		        	{
		        		// Filler points carry only latitude, longitude, altitude and speed, with
		        		// no time, bearing or accuracy.
		        		Location loc = new Location("close_gap_fake_loc");
		        		loc.setLatitude(lin_interp(last_location.getLatitude(), new_location.getLatitude(), missing, i + 1));
		        		loc.setLongitude(lin_interp(last_location.getLongitude(), new_location.getLongitude(), missing, i + 1));
		        		loc.setAltitude(lin_interp(last_location.getAltitude(), new_location.getAltitude(), missing, i + 1));
		        		loc.setSpeed((float) lin_interp(last_location.getSpeed(), new_location.getSpeed(), missing, i + 1));
		        		mGPS_Glaetter.takeNewRaw(loc);
		        	}
		        }
			}
			
	        mGPS_Glaetter.takeNewRaw(new_location);
	        last_location = new_location;
		}
	}
	
	private double lin_interp(double f0, double f1, double zwischenschritte, double schrittnummer)
	{
		// The caller passes steps 1..zwischenschritte only, so this branch is not reached from
		// handleLocation.
		if (schrittnummer > zwischenschritte) return 0;
		
		return (f1 - f0) / (1 + zwischenschritte) * schrittnummer + f0;
	}
	
}
