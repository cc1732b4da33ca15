package com.valdatia.trackdrive;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.valdatia.commons.database.DBManager;

import java.util.ArrayList;

/** SQLite-Datenbank für Testfahrten */
public final class TDDatabase extends DBManager 
{
	
	// Name der TrackDrive Tabelle
	public static final String TD_TABLE_NAME = "TD_Tracks";
	
	// Datenbankinitialisierung
	private static final String TD_Tracks = "CREATE TABLE IF NOT EXISTS " + TD_TABLE_NAME +
		" (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INT, filename TEXT, filelength INT, trackfin TEXT, "
		+ "strecke INT, zeit INT, speedMax FLOAT, speedAvg FLOAT, rpmMax INT, rpmAvg INT, leistungMax INT, leistungAvg INT, "
		+ "drehmoMax INT, drehmoAvg INT, gquerMax FLOAT, gquerAvg FLOAT, gAccMax FLOAT, gAccAvg FLOAT, gBremsMax FLOAT, gBremsAvg FLOAT, "
		+ "vollgas FLOAT, gangwechsel INT, kurvenL INT, kurvenR INT, gerade INT, "
		+ "hoheMin INT, hoheMax INT, hoheSumme INT, temperatur FLOAT, wetter TEXT, "
		+ "benzinMax DOUBLE, benzinAvg DOUBLE, benzinAbs DOUBLE, "
		+ "co2Max DOUBLE, co2Avg DOUBLE, co2Abs DOUBLE, "
		+ "benzinKosten DOUBLE, "
		+ "energieVerbrauch FLOAT, wirkungsgrad FLOAT, motorenergie DOUBLE, "
		+ "startpunkt TEXT, videoName TEXT, videoStart DOUBLE "
		+ ")";
	
	
	
	// *********************** ROUTINEN *****************************************************
	
	// DB ist initalisiert
	private static boolean initialized = false;
		
	/** Überprüft (einmalig) ob die Datenbanken existieren, legt sie gegebenenfalls an und 
	 * setzt den Flag für initialisiert. 
	 */
	public static void initcheck()
	{
   		// This runs once per process. Later calls skip the CREATE statement.
   		if(!initialized)
   		{
   			// Checke ob die DB existieren und erstelle sie ggf.
   			
   			// Datenbank für Trackliste
			getDB().execSQL(TD_Tracks);
			
   			initialized = true;
   		}
	}
	
	
	// *********************** DATEN-METHODEN *****************************************************

	
	/** Löscht einen Element mit gegebenem Bezeichner aus Datenbank */
	public static void deleteTrack(@NonNull String id)
	{
		initcheck();
		// The id is bound as a parameter against _id. An id with no match deletes nothing.
		getDB().delete(TD_TABLE_NAME,"_id=?",new String[]{id});
	}
	
	
	/** Fügt einen Track zur Datenbank hinzu
	 * @param cv - Werte des Tracks
	 */
	public static void insertTrack(@NonNull ContentValues cv)
	{
		initcheck();
		// The keys in cv must be column names from TD_Tracks. The returned row id is not used.
		getDB().insert(TD_TABLE_NAME, null, cv);
	}
	
	
	/** Liest alle Tracks der Datenbank zu einem Array aus */
	public static ArrayList<ContentValues> getTracks()
	{
		initcheck();
		
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		// The newest tracks come first, ordered by timestamp.
		Cursor c = getDB().query(TD_TABLE_NAME, null, null, null, null, null, "timestamp DESC");
		// An empty table gives an empty list, not null.
		if (c.moveToFirst()) 
		{
			do {
				result.add(cursorRowToContentValues(c));
			} while (c.moveToNext());
		}
		
		
		c.close();
		
		return result;
	}


}
