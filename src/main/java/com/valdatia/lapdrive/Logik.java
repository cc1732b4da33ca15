/*
 * Times laps on a racetrack from GPS fixes. Each new fix is checked for whether the segment from
 * the previous fix crosses the start line between rt.start_l and rt.start_r. The first crossing
 * opens a Lap. Each later crossing closes the running lap, stores it, updates the session best and
 * opens the next lap at the same moment. Between crossings, positions interpolated between fixes,
 * OBD readings and g-values from the listener callbacks are fed into the running lap. Live deltas
 * against the best lap go to todisplay. start() creates the OBD buffer and starts the data
 * sources, and finish() stops them and hands the laps to the racetrack as one session.
 */
package com.valdatia.lapdrive;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.lapdrive.frag.LapTime;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.obd.VehicleReading;
import lifecycle.DataListener;
import lifecycle.LifecycleRegistry;

import java.util.ArrayList;

public class Logik implements GPS.OnGPSLocListener, DataListener, DeviceListener, ConnectionCallback
{

	/** soll ein Fake GPS Service genutzt werden? */
	static final boolean FAKE_GPS = false;

	/**
	 * Track whose start line is tested and which receives the finished session.
	 */
	Racetrack rt;

	/** um LapTiming und Anzeige zu verknüpfen */
	LapTime todisplay;

	/** Startzeit der Session in ms */
	long sessiontime;

	OBD obdmanager;

	/** ist true, wenn die Session zu Ende ist: */
	boolean done = false;

	/**
	 * Completed laps in finishing order; a new lap gets number laps.size() + 1, so the first lap
	 * is 1.
	 */
	ArrayList<Lap> laps = new ArrayList<Lap>();

	GPS gps;

	/**
	 * Previous and latest fix; the crossing test and interpolation both work on the segment from
	 * last to now.
	 */
	public Location last;
	public Location now;
	
	/**
	 * Null until the first crossing and again after finish().
	 */
	Lap running;
	
	/**
	 * Fastest completed lap of this session; on a tie the earlier lap stays.
	 */
	Lap best;

	double lastgquer, lastglangs;

	/** Konstruktor */
	public Logik(Context context, Racetrack rt, LapTime todisplay)
	{
		gps = new GPS(context, this);
		this.rt = rt;
		this.todisplay = todisplay;

	}

	public void start()
	{
		sessiontime = System.currentTimeMillis();
		

		gps.start();

		obdmanager = new OBD();

		int[] syncwerte = { 12, 3, 1, 2 };
		BaseApplication.getBluetoothManager().startRequests(this, syncwerte, null, true);

		// Unregistered again in finish().
		LifecycleRegistry.register(this);
	}

	public void finish()
	{
		// Set first so any fix arriving while the sources shut down is ignored by onGPSLoc.
		done = true;
		gps.stop();
		BaseApplication.getBluetoothManager().stopRequests();
		LifecycleRegistry.unregister(this);
	
		// The unfinished lap is dropped; it was never added to laps, so it is not saved.
		running = null;

		Log.v("test", "finish mit laps: " + laps.size());

		// A session with no completed lap is not stored on the track.
		if (laps.size() > 0)
		{

			rt.addSession(laps);
			
		}

	}

	/**
	 * -1, wenn keine Runde läuft oder die laufende Runde schon im Ziel ist
	 */
	public long getRunningLapTime()
	{
		// Example: a lap started at wall-clock 1,000,000 ms, asked at 1,065,000 ms, gives 65,000.
		return (running != null && running.getZielTime() < 0) ? System.currentTimeMillis() - running.startTimeSystem
				: -1;
	}

	/** vom GPS Service, pruefen ob vorbei, was vergleichen */
	@Override
	public void onGPSLoc(Location loc)
	{
		if (done)
			return;
		
		now = loc;

		// last muss gefüllt sein, braucht also vorher nen zweiten GPS Wert
		if (last != null)
		{
			// crossing / lap finish prüfen

			LatLng cross = get_line_intersection(rt.start_l.latitude, rt.start_l.longitude, rt.start_r.latitude,
					rt.start_r.longitude, last.getLatitude(), last.getLongitude(), now.getLatitude(), now.getLongitude());

			// Non-null only when both segments meet within their ends, so one crossing is seen
			// once per pair of fixes.
			if (cross != null)
			{
				Log.v("test", "crossing!");
				// last und now pruefen, zwischenpunkte einfügen
				// wenn Ziel, crossing pruefen
				long crossingTimeNS = getCrossingTime(cross);

				// Zeitpunkt des Crossings in ms
				long crossovertime = (long) (crossingTimeNS / 1E06);
				// Zuruecksubtrahieren wann das jetzt war in systemzeit
				long realTimeOffset = (long) ((now.getElapsedRealtimeNanos() - crossingTimeNS) / 1E06);

				// crossovertime is the crossing moment on the elapsed-realtime clock in ms, and
				// realTimeOffset is how long before now's fix it happened. Example: fix at 10,000
				// ms, crossing at 9,600 ms gives an offset of 400 ms, so the wall-clock start is
				// the current time minus 400.
				if (running == null)
				{
					Log.d("test","erste Runde beginnt");
					running = new Lap(laps.size() + 1, rt.id, sessiontime);
					running.start(crossovertime, System.currentTimeMillis() - realTimeOffset);
					fillUpRunningGPS();
					
					// The early return skips the assignment at the end, so last must be advanced
					// here.
					last = now;
					return;

				}
				else
				{
					Log.i("test", "durchs ziel ");

					running.ziel(crossovertime);
					fillUpRunningGPS();
					
					laps.add(running);

					if (best == null)
						best = running;
					else if (running.getLapTimeMS() < best.getLapTimeMS())
						best = running;

					running.finish();
					todisplay.setLapFinishTime(running.getLapTimeMS());
					best.resetVergleich();

					// The next lap starts at the same crossing, so no time falls between laps; its
					// number counts the lap just added.
					running = new Lap(laps.size() + 1, rt.id, sessiontime);
					running.start(crossovertime, System.currentTimeMillis() - realTimeOffset);
				}

			}

			// running GPS bei jedem update auffüllen

			if (running != null)
			{
				fillUpRunningGPS();

				// Example: fix at 95,000 ms and lap start at 30,000 ms gives 65,000.
				int laptime_ms = (int) (now.getElapsedRealtimeNanos() / 1E06 - running.getStartTime());

				if (best != null && best.ready)
				{

					// idx is the best-lap sample nearest the current position, so idx × SAMPLE_MS
					// is when the best lap reached it. A positive diff means slower than the best;
					// index 0 and negative results are skipped.
					int idx = best.getClosest(now);
					if (idx > 0)
					{
						int diff = laptime_ms - (idx * Lap.SAMPLE_MS);

						if (idx >= best.speed.length)
							idx = best.speed.length - 1;
						// m/s to km/h: 40 m/s is 144 km/h, against a best of 140 gives +4.
						int spd = Math.round(now.getSpeed() * 3.6f - best.speed[idx]);

						// Samples the best lap at the same elapsed time; a positive dist means
						// further along than the best was.
						int pos = laptime_ms / Lap.SAMPLE_MS;
						if (pos >= best.distances.length)
							pos = best.distances.length - 1;

						int dist = (int) (running.getRunningDist() - best.distances[pos]);

						todisplay.setVgl(diff, spd, dist);
					}
				}
			}

		}

		last = now;
	}

	/**
	 * Repeats while addNewLoc returns false. It stops when addNewLoc accepts a location or when
	 * the next wanted timestamp is later than now's fix.
	 */
	private void fillUpRunningGPS()
	{
		// Gibts da neue GPS Werte zwischen denen man interpolieren kann?
		
		Location pos;
		do{
			pos = ((llstuff(running.getNextLocTS())));
		}while(pos!=null && !running.addNewLoc(pos));

	}

	/** Interpolierte Position zwischen last und now zur Zeit time (ms). May return null */
	private Location llstuff(long time)
	{
		// ms to ns to match getElapsedRealtimeNanos.
		long timens = (long) (time * 1E06);

		// Later than the newest fix, so there is nothing to interpolate towards.
		if (timens > now.getElapsedRealtimeNanos())
			return null;

		// pc is that percentage
		long diff = (now.getElapsedRealtimeNanos() - last.getElapsedRealtimeNanos());
		long stime = (timens - last.getElapsedRealtimeNanos());

		// Example: last at 1.0 s, now at 2.0 s, asked for 1.25 s gives pc 0.25. A time before last
		// gives a negative pc and extrapolates backwards.
		double pc = (double) stime / (double) diff;

		double ilat = last.getLatitude() + (now.getLatitude() - last.getLatitude()) * pc;
		double ilon = last.getLongitude() + (now.getLongitude() - last.getLongitude()) * pc;
		float ispd = (float) (last.getSpeed() + (now.getSpeed() - last.getSpeed()) * pc);
		Location ret = new Location("lap");
		ret.setLatitude(ilat);
		ret.setLongitude(ilon);
		ret.setSpeed(ispd);
		// Bearing is taken from now, not interpolated.
		ret.setBearing(now.getBearing());

		return ret;

	}

	/**
	 * Ermittel die crossingtime, anhand der Koordinate in der Mitte
	 */
	private long getCrossingTime(LatLng cross)
	{
		// distances:

		float[] dist = new float[1];
		Location.distanceBetween(last.getLatitude(), last.getLongitude(), 
				now.getLatitude(), now.getLongitude(), dist);
		float dd = dist[0];

		Location.distanceBetween(cross.latitude, cross.longitude, 
				now.getLatitude(), now.getLongitude(), dist);

		// Share of the segment lying between the crossing and now. Example: segment 40 m, crossing
		// 10 m before now, fixes 1 s apart gives pc 0.25 and a crossing 0.25 s before now.
		double pc = dist[0] / dd;

		// Zeit errechen, zu abziehen von der Zeit später
		return (now.getElapsedRealtimeNanos() - Math.round((now.getElapsedRealtimeNanos() - last
				.getElapsedRealtimeNanos())
						* pc));
	}

	/** Neuer OBD Wert */
	@Override
	public void onDeviceFound(VehicleReading paket)
	{
		// an OBD Worker weiter
		obdmanager.onNewBTPaket(paket);

		// running fillen
		if (running != null)
		{
			// Fills every OBD slot of the running lap that the buffered readings can cover, using
			// the same stop rule as fillUpRunningGPS.
			VehicleReading fill;
			do
			{
				fill = obdmanager.getPaketAtTime(running.getNextOBDTS());
			}
			while (fill != null && !running.addNewOBD(fill));
		}
	}

	/** Neuer g-Wert */
	@Override
	public void onGValueChanged(double glangs, double gquer)
	{
		lastgquer = gquer;
		// The longitudinal sign is flipped before storing.
		lastglangs = -glangs;
		// At most one g sample per callback, and only once the wall clock passes the lap's next g
		// timestamp.
		if (running != null && System.currentTimeMillis() > running.getNextGTS())
			running.addNewGs((float) lastgquer, (float) lastglangs);
	}

	/**
	 * Connection and car events do not affect timing.
	 */
	@Override
	public void onConnectionStateChanged(ConnectionState s)
	{

	}

	@Override
	public void onCarChanged(CarObject cob)
	{

	}

	@Override
	public void onDisconnected()
	{

	}

	@Override
	public void onDeviceLost(VehicleReading paket)
	{
	}

	@Override
	public void onConnecting()
	{

	}

	@Override
	public void onReconnecting()
	{

	}

	/**
	 * Parametric test of segment p0–p1 against p2–p3: t is the position along the first segment
	 * and s along the second, and both must lie in [0,1]. Parallel or collinear segments divide by
	 * zero, and the resulting infinities or NaN fail the range test, so the result is null.
	 */
	public static LatLng get_line_intersection(double p0_x, double p0_y, double p1_x, double p1_y, double p2_x,
			double p2_y, double p3_x, double p3_y)
	{
		LatLng ret;

		double s1_x, s1_y, s2_x, s2_y;
		s1_x = p1_x - p0_x;
		s1_y = p1_y - p0_y;
		s2_x = p3_x - p2_x;
		s2_y = p3_y - p2_y;

		double s, t;
		s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / (-s2_x * s1_y + s1_x * s2_y);
		t = (s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / (-s2_x * s1_y + s1_x * s2_y);

		if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
		{
			// Collision detected
			double i_x = p0_x + (t * s1_x);
			double i_y = p0_y + (t * s1_y);
			ret = new LatLng(i_x, i_y);
		}
		else
			ret = null; // No collision
		return ret;
	}

	/**
	 * Great-circle destination on a sphere of radius 6378137 m: an angle of 0° moves north and 90°
	 * moves east. A distance of 0 returns the origin, and longitude is not wrapped to ±180.
	 */
	public static LatLng getPosAtDistAngle(LatLng origin, double distance_m, float angle)
	{
		// origin lat in radiants
		double oLatRad = Math.toRadians(origin.latitude);
		double sin_lat = Math.sin(oLatRad);
		double cos_lat = Math.cos(oLatRad);
		// angularer Abstand, Erdradius in m
		double dr = distance_m / 6378137;

		double sin_dr = Math.sin(dr);
		double cos_dr = Math.cos(dr);

		double ret_lat_rad = Math.asin(sin_lat * cos_dr + cos_lat * sin_dr * Math.cos(Math.toRadians(angle)));

		double oLonRad = Math.toRadians(origin.longitude);

		double ret_lon_rad = oLonRad
				+ Math.atan2(Math.sin(Math.toRadians(angle)) * sin_dr * cos_lat, cos_dr - Math.sin(ret_lat_rad)
						* sin_lat);

		return new LatLng(Math.toDegrees(ret_lat_rad), Math.toDegrees(ret_lon_rad));

	}

	/**
	 * Ratio of the straight distances start–interp and start–ende: 0 at start and 1 at a point as
	 * far as ende.
	 */
	public static double getPCbetween(LatLng start, LatLng ende, LatLng interp)
	{
		// distances:

		float[] dist = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, 
				ende.latitude, ende.longitude, dist);

		float dd = dist[0];

		Location.distanceBetween(start.latitude, start.longitude, 
				interp.latitude, interp.longitude, dist);

		return  dist[0] / dd;
		
	}

}
