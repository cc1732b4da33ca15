/*
 * Reads and writes track summary rows in the TD_Tracks table of the database returned by the
 * inherited getDatabase(). Every public method calls ensureTable first. ensureTable issues CREATE
 * TABLE IF NOT EXISTS on its first call in a process, then skips it through a static flag.
 */
package app.overlay;

import android.content.ContentValues;
import android.database.Cursor;

import app.vehicle.db.DriveDeckDatabase;

import java.util.ArrayList;

public final class TrackTable extends DriveDeckDatabase
{
	private static boolean tableCreated = false;
	
	public static ArrayList listTracks ()
	{
		ensureTable ();
		ArrayList values = new ArrayList ();
		Cursor cursor = getDatabase ().query ("TD_Tracks",
				null,
				null, null,
				null,
				null,
				"timestamp DESC");
		// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
		// returned. Otherwise each row, newest timestamp first, becomes one cursorToValues entry.
		if (cursor.moveToFirst ())
			do
				values.add (cursorToValues (cursor));
			while (cursor.moveToNext ());
		cursor.close ();
		return values;
	}

	public static void deleteTrack (String id)
	{
		ensureTable ();
		getDatabase ().delete ("TD_Tracks", "_id=?", new String[] { id });
	}
	

	public static void insertTrack (ContentValues values)
	{
		ensureTable ();
		getDatabase ().insert ("TD_Tracks", null, values);
	}

	public static void ensureTable ()
	{
		if ( ! tableCreated)
		{
			getDatabase ().execSQL ("CREATE TABLE IF NOT EXISTS TD_Tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INT, filename TEXT, filelength INT, trackfin TEXT, strecke INT, zeit INT, speedMax FLOAT, speedAvg FLOAT, rpmMax INT, rpmAvg INT, leistungMax INT, leistungAvg INT, drehmoMax INT, drehmoAvg INT, gquerMax FLOAT, gquerAvg FLOAT, gAccMax FLOAT, gAccAvg FLOAT, gBremsMax FLOAT, gBremsAvg FLOAT, vollgas FLOAT, gangwechsel INT, kurvenL INT, kurvenR INT, gerade INT, hoheMin INT, hoheMax INT, hoheSumme INT, temperatur FLOAT, wetter TEXT, benzinMax DOUBLE, benzinAvg DOUBLE, benzinAbs DOUBLE, co2Max DOUBLE, co2Avg DOUBLE, co2Abs DOUBLE, benzinKosten DOUBLE, energieVerbrauch FLOAT, wirkungsgrad FLOAT, motorenergie DOUBLE, startpunkt TEXT, videoName TEXT, videoStart DOUBLE )");

			tableCreated = true;
		}
	}
}
