/*
 * Stores tracks and their laps in a SQLite database opened through one shared helper on the
 * application context. getTracks splits tracks by whether they have laps, getLaps groups laps by
 * session, and getTrackLine and getMarkers supply map points. readSamples turns a lap's blob back
 * into the Lap arrays. intoDB inserts a track.
 */
package com.valdatia.lapdrive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;

import app.application.BaseApplication;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Tracks (name and start line) and their laps in lapdrive.db. A lap's samples are kept in one
 * blob: per sample lat, lon (double), speed, bearing, distance (float).
 */
public class LapDB extends SQLiteOpenHelper {

	static final String DB_NAME = "lapdrive.db";
	/**
	 * 28 bytes per sample, so a 2800-byte blob holds 100 samples.
	 */
	static final int SAMPLE_BYTES = 8 + 8 + 4 + 4 + 4;

	private static LapDB instance;

	private LapDB(Context context) {
		// Schema version 1; onUpgrade does nothing.
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Creates the helper on first use; the synchronized method keeps concurrent first calls to one
	 * instance. Every call asks the helper for the writable database.
	 */
	static synchronized SQLiteDatabase db() {
		if (instance == null)
			instance = new LapDB(BaseApplication.getAppContext());
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sl_* and sr_* hold the two start-line endpoints that become start_l and start_r.
		db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
				+ "sl_lat REAL, sl_lon REAL, sr_lat REAL, sr_lon REAL)");
		db.execSQL("CREATE TABLE laps (_id INTEGER PRIMARY KEY AUTOINCREMENT, track INTEGER, lapnr INTEGER, "
				+ "session INTEGER, laptime INTEGER, maxspeed REAL, samples BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * [0]: Tracks mit gespeicherten Runden, [1]: Tracks ohne Runden.
	 */
	public static Racetrack[][] getTracks() {
		ArrayList<Racetrack> with = new ArrayList<Racetrack>();
		ArrayList<Racetrack> without = new ArrayList<Racetrack>();
		// The subquery counts each track's laps; tracks come out in id order.
		Cursor c = db().rawQuery("SELECT t._id, t.name, t.sl_lat, t.sl_lon, t.sr_lat, t.sr_lon, "
				+ "(SELECT COUNT(*) FROM laps l WHERE l.track = t._id) FROM tracks t ORDER BY t._id", null);
		try {
			// A count above zero puts the track in the first list, otherwise in the second.
			while (c.moveToNext()) {
				Racetrack rt = new Racetrack(c.getString(1));
				rt.id = c.getInt(0);
				rt.start_l = new LatLng(c.getDouble(2), c.getDouble(3));
				rt.start_r = new LatLng(c.getDouble(4), c.getDouble(5));
				(c.getInt(6) > 0 ? with : without).add(rt);
			}
		} finally {
			c.close();
		}
		// Lists that stay empty give zero-length arrays, not null.
		return new Racetrack[][] { with.toArray(new Racetrack[0]), without.toArray(new Racetrack[0]) };
	}

	/** Runden des Tracks, je Session eine Liste, älteste Session zuerst */
	public static ArrayList<ArrayList<Lap>> getLaps(int trackId) {
		ArrayList<ArrayList<Lap>> sessions = new ArrayList<ArrayList<Lap>>();
		Cursor c = db().rawQuery("SELECT lapnr, session, laptime, maxspeed, samples FROM laps WHERE track = ? "
				+ "ORDER BY session, lapnr", new String[] { Integer.toString(trackId) });
		try {
			ArrayList<Lap> session = null;
			long sessionTime = 0;
			while (c.moveToNext()) {
				Lap lap = new Lap(c.getInt(0), trackId, c.getLong(1));
				// Only lap time and top speed are stored; start and finish times keep Lap's
				// default of -1.
				lap.laptime_ms = c.getLong(2);
				lap.maxSpeed = c.getFloat(3);
				readSamples(lap, c.getBlob(4));
				// Rows come sorted by session, so a new list starts when the session value
				// changes: sessions 5, 5, 9 give [[lap, lap], [lap]].
				if (session == null || sessionTime != lap.sessiontime) {
					session = new ArrayList<Lap>();
					sessions.add(session);
					sessionTime = lap.sessiontime;
				}
				session.add(lap);
			}
		} finally {
			c.close();
		}
		return sessions;
	}

	static void readSamples(Lap lap, byte[] blob) {
		// Integer division drops a trailing partial sample: 30 bytes give 1 sample.
		// ByteBuffer.wrap reads in big-endian order, in the field order lat, lon, speed, bearing,
		// distance.
		int n = blob.length / SAMPLE_BYTES;
		ByteBuffer bb = ByteBuffer.wrap(blob);
		lap.positions = new LatLng[n];
		lap.speed = new float[n];
		lap.bearings = new float[n];
		lap.distances = new float[n];
		for (int i = 0; i < n; i++) {
			lap.positions[i] = new LatLng(bb.getDouble(), bb.getDouble());
			lap.speed[i] = bb.getFloat();
			lap.bearings[i] = bb.getFloat();
			lap.distances[i] = bb.getFloat();
		}
		// An empty blob, or one shorter than 28 bytes, leaves the lap not ready.
		lap.ready = n > 0;
	}

	/** Neuen Track speichern; setzt dessen id */
	public static void intoDB(Racetrack rt) {
		ContentValues cv = new ContentValues();
		cv.put("name", rt.name);
		cv.put("sl_lat", rt.start_l.latitude);
		cv.put("sl_lon", rt.start_l.longitude);
		cv.put("sr_lat", rt.start_r.latitude);
		cv.put("sr_lon", rt.start_r.longitude);
		// SQLite insert returns the new row id, or -1 on failure; the id is narrowed to int.
		rt.id = (int) db().insert("tracks", null, cv);
	}

	/** Linie der schnellsten gespeicherten Runde des Tracks */
	public static ArrayList<LatLng> getTrackLine(int trackId) {
		ArrayList<LatLng> line = new ArrayList<LatLng>();
		// Only the lap with the lowest lap time is read; a track without laps gives an empty list.
		Cursor c = db().rawQuery("SELECT samples FROM laps WHERE track = ? ORDER BY laptime LIMIT 1",
				new String[] { Integer.toString(trackId) });
		try {
			if (c.moveToNext()) {
				Lap lap = new Lap(0, trackId, 0);
				readSamples(lap, c.getBlob(0));
				for (LatLng p : lap.positions)
					line.add(p);
			}
		} finally {
			c.close();
		}
		return line;
	}

	/** Endpunkte der Startlinie des Tracks */
	public static ArrayList<LatLng> getMarkers(int trackId) {
		// An empty list for an unknown id; otherwise the left endpoint first, then the right.
		ArrayList<LatLng> markers = new ArrayList<LatLng>();
		Cursor c = db().rawQuery("SELECT sl_lat, sl_lon, sr_lat, sr_lon FROM tracks WHERE _id = ?",
				new String[] { Integer.toString(trackId) });
		try {
			if (c.moveToNext()) {
				markers.add(new LatLng(c.getDouble(0), c.getDouble(1)));
				markers.add(new LatLng(c.getDouble(2), c.getDouble(3)));
			}
		} finally {
			c.close();
		}
		return markers;
	}
}
