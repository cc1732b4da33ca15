package com.valdatia.lapdrive;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import app.obd.VehicleReading;

import java.util.ArrayList;

/**
 * One lap: GPS, OBD and g samples every 100 ms from the start crossing on. Start, finish and the
 * sample times are in ms on the fixes' elapsed-realtime clock; the g samples use the wall clock
 * (startTimeSystem). After finish() the samples are also held as arrays and the lap is ready to
 * serve as the comparison lap.
 */
public class Lap {

	/** Abstand der Samples in ms */
	public static final int SAMPLE_MS = 100;

	public final int lapnr;
	public final int trackId;
	public final long sessiontime;

	/** Start in ms (Zeitbasis der GPS Fixes) */
	long startTime = -1;
	/** Ziel in ms, -1 solange die Runde läuft */
	long zielTime = -1;
	/** Start in Systemzeit (System.currentTimeMillis) */
	public long startTimeSystem;

	public long laptime_ms = -1;
	public boolean ready = false;

	final ArrayList<LatLng> posList = new ArrayList<LatLng>();
	final ArrayList<Float> speedList = new ArrayList<Float>();
	final ArrayList<Float> bearingList = new ArrayList<Float>();
	final ArrayList<Float> distList = new ArrayList<Float>();
	final ArrayList<VehicleReading> obdList = new ArrayList<VehicleReading>();
	final ArrayList<float[]> gList = new ArrayList<float[]>();

	public LatLng[] positions = new LatLng[0];
	public float[] speed = new float[0];
	public float[] bearings = new float[0];
	public float[] distances = new float[0];

	float runningDist = 0;
	float maxSpeed = 0;
	int vergleichIdx = 0;

	public Lap(int lapnr, int trackId, long sessiontime) {
		this.lapnr = lapnr;
		this.trackId = trackId;
		this.sessiontime = sessiontime;
	}

	/** @param crossMs Zeit des Crossings (Fix-Zeitbasis), sysMs dieselbe Zeit als Systemzeit */
	public void start(long crossMs, long sysMs) {
		startTime = crossMs;
		startTimeSystem = sysMs;
	}

	public void ziel(long crossMs) {
		zielTime = crossMs;
		laptime_ms = crossMs - startTime;
	}

	/** Samples als Arrays bereitstellen; danach taugt die Runde zum Vergleich */
	public void finish() {
		int n = posList.size();
		positions = posList.toArray(new LatLng[n]);
		speed = new float[n];
		bearings = new float[n];
		distances = new float[n];
		for (int i = 0; i < n; i++) {
			speed[i] = speedList.get(i);
			bearings[i] = bearingList.get(i);
			distances[i] = distList.get(i);
		}
		ready = n > 0;
	}

	public long getZielTime() {
		return zielTime;
	}

	public long getLapTimeMS() {
		return laptime_ms;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getNextLocTS() {
		return startTime + (long) posList.size() * SAMPLE_MS;
	}

	public long getNextOBDTS() {
		return startTime + (long) obdList.size() * SAMPLE_MS;
	}

	public long getNextGTS() {
		return startTimeSystem + (long) gList.size() * SAMPLE_MS;
	}

	/** true, wenn das Sample hinter dem Ziel liegt und nicht mehr genommen wird */
	private boolean full(long nextTs) {
		return zielTime >= 0 && nextTs > zielTime;
	}

	public boolean addNewLoc(Location loc) {
		if (full(getNextLocTS()))
			return true;
		LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
		if (!posList.isEmpty()) {
			LatLng prev = posList.get(posList.size() - 1);
			float[] d = new float[1];
			Location.distanceBetween(prev.latitude, prev.longitude, pos.latitude, pos.longitude, d);
			runningDist += d[0];
		}
		float kmh = loc.getSpeed() * 3.6f;
		maxSpeed = Math.max(maxSpeed, kmh);
		posList.add(pos);
		speedList.add(kmh);
		bearingList.add(loc.getBearing());
		distList.add(runningDist);
		return false;
	}

	public boolean addNewOBD(VehicleReading paket) {
		if (full(getNextOBDTS()))
			return true;
		obdList.add(paket);
		return false;
	}

	public void addNewGs(float gquer, float glangs) {
		gList.add(new float[] { gquer, glangs });
	}

	public float getRunningDist() {
		return runningDist;
	}

	/**
	 * Index des nächsten Punkts dieser Runde zu loc, gesucht ab dem zuletzt gefundenen, solange
	 * der Abstand kleiner wird.
	 */
	public int getClosest(Location loc) {
		float best = Float.MAX_VALUE;
		float[] d = new float[1];
		int i;
		for (i = vergleichIdx; i < positions.length; i++) {
			Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), positions[i].latitude,
					positions[i].longitude, d);
			if (d[0] > best)
				break;
			best = d[0];
		}
		vergleichIdx = Math.max(vergleichIdx, i - 1);
		return vergleichIdx;
	}

	public void resetVergleich() {
		vergleichIdx = 0;
	}

	public LatLng[] getPositions() {
		return positions;
	}

	public float[] getSpeed() {
		return speed;
	}

	public float[] getDistances() {
		return distances;
	}

	public float[] getBearings() {
		return bearings;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public PolylineOptions getPoly() {
		PolylineOptions po = new PolylineOptions().color(Color.WHITE);
		for (LatLng p : positions)
			po.add(p);
		return po;
	}

	public int getLapNr() {
		return lapnr;
	}

	public long getSessionTime() {
		return sessiontime;
	}
}
