/*
 * Holds one track: its name, database id, start and finish line endpoints, and its sessions of
 * laps. It also keeps bestlapalltime as the fastest lap across them. addSession and loadLapsAsync
 * both rescan all sessions through findBestLapAlltime. setLaps sorts the lists it is given and
 * updates only bestlapalltime, leaving the sessions field as it is.
 */
package com.valdatia.lapdrive;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.lapdrive.frag.LapTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Racetrack {

	/** wenn von DB geladen */
	public int id = -1;
	/**
	 * Endpoints of the start line that Logik tests each GPS segment against.
	 */
	public LatLng start_l = null;
	public LatLng start_r = null;
	public LatLng ziel_l = null;
	public LatLng ziel_r = null;
	/** X Sessions, in denen wiederum Laps */
	public volatile ArrayList<ArrayList<Lap>> sessions = new ArrayList<ArrayList<Lap>>();

	/** wird gesetzt von setLaps() */
	public Lap bestlapalltime = null;

	public String name;

	
	AsyncTask<Void, Void, Void> laploader = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... arg0) {
			
			
			return null;
		}
		
	};
	
	
	/** Konstruktor */
	public Racetrack(String name) {
		this.name = name;
	}
	
	public void addSession(ArrayList<Lap> sess) {
		sessions.add(sess);
		Log.i("test", "added Session");
		// Only replaces the best on a strictly faster lap, so the stored best survives repeated
		// scans.
		findBestLapAlltime();
		print();
	}
	
	public void loadLapsAsync() {
		// The default id of -1 marks a track not loaded from the database, and nothing is fetched
		// for it.
		if (id < 0)
			return;
		sessions = LapDB.getLaps(id);
		findBestLapAlltime();

	}
	
	/** Setzt die bestlapalltime */
	public void setLaps(ArrayList<ArrayList<Lap>> sessions) {

		// Sorts each given list in place by ascending lap time; empty sessions are skipped.
		for (ArrayList<Lap> l : sessions) {		// Sessions
			if (l.size() < 1)
				continue;

			// nur die erste betrachten, ist die beste
			Collections.sort(l, new Comparator<Lap>() {

				@Override
				public int compare(Lap l1, Lap l2) {
					return (int) (l1.laptime_ms - l2.laptime_ms);

				}

			});

			// After sorting, the first lap is the session's fastest.
			if (bestlapalltime == null)
				bestlapalltime = l.get(0);
			else {
				long time = l.get(0).laptime_ms;
				if (time < bestlapalltime.laptime_ms)
					bestlapalltime = l.get(0);
			}
		}

	}

	public void print() {

		Log.d("test", "Racetrack: '" + name + "' id:" + id);
		for (ArrayList<Lap> l : sessions) {
			// Each session is labelled by the sessiontime of its first lap.
			Log.v("test", "Session: " + new Date(l.get(0).sessiontime));
			for (Lap lap : l) {
				// The all-time best is logged at info level so it stands out.
				if(lap.equals(bestlapalltime)){
					Log.i("test", LapTime.getTimeString(lap.laptime_ms) + " Lap Nr " + lap.lapnr);

				}else
					Log.d("test", LapTime.getTimeString(lap.laptime_ms) + " Lap Nr " + lap.lapnr);

			}

		}

	}
	
	public void findBestLapAlltime(){
		
		// jetzte durch alle Runden durch und bestlapalltime finden
		for (ArrayList<Lap> l2 : sessions) {
			for (Lap l : l2) {
				// bestlapalltime ermittel, wenn noch nicht gesetzt
				if (bestlapalltime == null)
					bestlapalltime = l;
				else {
					if (l.laptime_ms < bestlapalltime.laptime_ms)
						bestlapalltime = l;
				}
			}
		}
	}

}
