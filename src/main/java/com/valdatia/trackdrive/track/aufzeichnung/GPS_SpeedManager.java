/*
 * Judges whether a fix is worth recording. Fixes without speed are rejected, fixes at 10 m/s or
 * more are always accepted and become the new reference bearing, and slower fixes need at least 2
 * m/s and a heading within 30° of the previous one.
 */
package com.valdatia.trackdrive.track.aufzeichnung;

import android.location.Location;

final class GPS_SpeedManager
{
	float last_bearing = 0;
	
	boolean GPS_speed_check(Location loc)
	{
		boolean result = false;
		if (loc.hasSpeed())
		{
			if (loc.getSpeed() < 10f)
			{
				if (bearingCheck(loc.getBearing()) && !(loc.getSpeed() < 2)) result = true;
			}
			else
			{
				last_bearing = loc.getBearing();
				result = true;
			}
		}
		return result;
	}
	
	boolean bearingCheck(float bearing)
	{
		int diff = (int) Math.abs(last_bearing - bearing);
		// The bearing is stored even when the check fails, so the next fix is compared with this
		// one.
		last_bearing = bearing;
		// Values of 330 or more cover the wrap at north: 350° against 10° gives 340 and is
		// accepted.
		return diff >= 330 || diff <= 30;
	}
	
}
