package com.valdatia.lapdrive;

import android.os.SystemClock;

import app.obd.VehicleReading;

import java.util.ArrayList;

/**
 * Keeps the OBD packets of the last seconds, stamped on arrival with the elapsed-realtime clock
 * that the GPS fixes and the lap times use.
 */
public class OBD {

	static final long KEEP_MS = 5000;

	final ArrayList<Long> times = new ArrayList<Long>();
	final ArrayList<VehicleReading> pakete = new ArrayList<VehicleReading>();

	public synchronized void onNewBTPaket(VehicleReading paket) {
		long now = SystemClock.elapsedRealtime();
		times.add(now);
		pakete.add(paket);
		while (times.get(0) < now - KEEP_MS) {
			times.remove(0);
			pakete.remove(0);
		}
	}

	/** Das letzte Paket bis time (ms), null wenn time nach dem neuesten Paket liegt */
	public synchronized VehicleReading getPaketAtTime(long time) {
		if (times.isEmpty() || time > times.get(times.size() - 1))
			return null;
		VehicleReading found = pakete.get(0);
		for (int i = 0; i < times.size() && times.get(i) <= time; i++)
			found = pakete.get(i);
		return found;
	}
}
