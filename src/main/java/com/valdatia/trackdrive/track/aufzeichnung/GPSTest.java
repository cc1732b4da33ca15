/*
 * Feeds synthetic locations into GPS_Verarbeitung from a Handler, one every 100 ms from 0 through
 * runs, then calls record_stopped; every point GPS_Verarbeitung passes back through fill_gps is
 * written to the log.
 */
package com.valdatia.trackdrive.track.aufzeichnung;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class GPSTest implements GPS_Interpolator.GPSFiller {

	GPS_Verarbeitung gps = new GPS_Verarbeitung(this);
	
	public GPSTest(final int runs) {
		Handler handy = new Handler(){
			
			int x = 0;
			
			@Override
			public void handleMessage(Message msg) {

				// neue location
				Location l = new Location("FAKE");
				l.setLatitude(msg.what);
				l.setLongitude(msg.what);
				l.setSpeed(msg.what);
				l.setAccuracy(10);
				
				// Before message 5 the time is what*1000; from then on x adds 1000, so message 4
				// gets 4000 ms and message 5 gets 6000 ms, a two-second gap.
				l.setTime(msg.what*1000 + x);

				gps.handleLocation(l);

				if (msg.what == 4) x = 1000;

				if (msg.what >= runs) { 
					gps.record_stopped();
				} else {
					sendEmptyMessageDelayed(msg.what+1, 100);
				}
			}
			
		};

		handy.sendEmptyMessageDelayed(0, 100);
		
	}
	
	/**
	 * The status argument is not logged.
	 */
	@Override
	public void fill_gps(double lat, double lon, double alt, double spd, int status) {
		StringBuilder sb = new StringBuilder();
		sb.append(lat);
		sb.append(" ");
		sb.append(lon);
		sb.append(" ");
		sb.append(alt);
		sb.append(" ");
		sb.append(spd);
		Log.i("test", sb.toString());
	}

}
