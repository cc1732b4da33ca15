package com.valdatia.trackdrive;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.valdatia.commons.main.system.Disk;
import com.valdatia.trackdrive.track.max.Maxima;

import java.io.File;
import java.util.ArrayList;

/** 
 * SQLite-Datenbank-Manager für Testfahrt-Markierungen.
 */
public class MarkerDBManager
{

	// DB
	// -------------------------------------------------------------------------------------------------------------------------------------
	
	private static SQLiteDatabase db = null;
	
	/**
	 * One builder is shared by every method without locking, so these methods must not run on two
	 * threads at once.
	 */
	private static final StringBuilder sb = new StringBuilder();
	
	private static final String DB_NAME = "TDMarker.db";

	private static final String MARKER_TABLE = "markertable";

	
	// Datenbankinitialisierung
	//---------------------------------------------------------------------------------------------------------------------------------- 
	
	private static final String MARKER_TABLE_SCHEMA = 
	" (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat INTEGER, lon INTEGER, type INTEGER, position INTEGER, wert REAL, datum INTEGER, trackid LONG) ";

	/**
	 * The column order must match the value order produced by Maxima.getDBsaveString().
	 */
	private static final String MARKER_TABLE_ROWS = 
		" (lat , lon , type , position , wert , datum, trackid) ";
	
	
	// T R A C K
	//---------------------------------------------------------------------------------------------------------------------------------- 
	
	
	/** Datenbank gegebenenfalls schließen */
	public static void closeDB()
	{ 
		// The reference is kept after closing. getDB() reopens the file on the next access.
		if(db != null)
		{
			if(db.isOpen())
				db.close();
		}
	}
	
	
	/** Datenbank öffnen.
	 * Wird vor jedem Zugriff auf DB aufgerufen um sicherzustellen dass die DB offen ist.
	 */
	private static SQLiteDatabase getDB()
	{
		if( (db == null) || !db.isOpen() )
		{ // Database is not initialized or open.
			
			// The file lives in the Disk.getDir() folder on external storage, which must be
			// mounted.
			db = SQLiteDatabase.openOrCreateDatabase(new File(Environment.getExternalStorageDirectory() + Disk.getDir(), DB_NAME), null);
			
		}
		
		return db;
	}
	
	
    // ------------------------------------
    
	// Flag das anzeigt ob Tabelle gecheckt ist
	private static boolean initialized = false;
		
	/** Überprüft (einmalig) ob die Datenbanken existieren, legt sie gegebenenfalls an und 
	 * setzt den Flag für initialisiert. 
	 */
	public static void initcheck()
	{
   		// The flag is not reset by closeDB(), so the table and index checks run once per process.
   		if(!initialized)
   		{
   			// Checke ob die DB existieren und erstelle sie ggf.
   			
   			// Tabelle für Markierungen
			getDB().execSQL("CREATE TABLE IF NOT EXISTS " + MARKER_TABLE + MARKER_TABLE_SCHEMA + " ;");
			// Index auf lat, lon
			getDB().execSQL("CREATE INDEX IF NOT EXISTS " + MARKER_TABLE + "_index ON " + MARKER_TABLE + "(" +				
					"lat" + ", " +
					"lon" + ");");		
			
   			initialized = true;
   		}
	}
	
	
	/** Fügt den Track (zu markierende Hot-Spots) zur Datenbank hinzu
	 * @param elements - Inhalt der Markierungen mit id
	 * */
	public static void addToDB(Context context, ArrayList<Maxima> elements)
	{
		// Elements without lat/lon are skipped, so the stored count can be lower than
		// elements.size().
		initcheck();
	    SQLiteDatabase db = getDB();
	    db.beginTransaction();
	    
	    // On an SQLiteException the transaction is never marked successful. endTransaction then
	    // rolls back every insert of this call, and the exception is passed on to the caller.
	    try
	    {
	    	for(int i=0; i < elements.size(); ++i)
	    	{
	    		sb.setLength(0);
	    		Maxima m = elements.get(i);
	    		if(m.hasGeo()) // nur Daten mit Lat,Lon speichern
	    		{
	    			sb.append("INSERT INTO ");
	    			sb.append(MARKER_TABLE);
	    			sb.append(MARKER_TABLE_ROWS);
	    			sb.append(m.getDBsaveString());
	    			
	    			db.execSQL(sb.toString());
	    		}
	    	}
	    	db.setTransactionSuccessful();
	    }
	    catch(SQLiteException SE)
	    {
	    	throw SE;
	    }
	    finally
	    {
	    	db.endTransaction();
	    }
	
	}

	
	/** Liefert Liste von Maxima zu einem Track */
	public static ArrayList<Maxima> getMaximaForTrack(long trackid)
	{
		initcheck();
	    SQLiteDatabase db = getDB();
	    
	    ArrayList<Maxima> result = null;
	    db.beginTransaction();
	    
	    // Erzeugen der Track-Selektion
	    String s_trackid = Long.toString(trackid);
	    
	    
	    // DB-Query
	    //----------------------------------------------------------------------------
	    sb.setLength(0);
	    sb.append("SELECT * FROM ");
	    sb.append(MARKER_TABLE);
	    sb.append(" WHERE trackid = ");
	    sb.append(s_trackid);
	    sb.append(" ;");
	    
	    Cursor c = null;
	    
	    try 
	    {
			c = db.rawQuery(sb.toString(), null);
	    
			// Falls mindestens ein Eintrag in der Datenbank steht
			if (c != null )
			if (c.getCount() > 0) 
			{ 
				// Nun wird der Cursor ausgelesen
				// Es wird die Position der "Interessanten" Spalten ermittelt
				int lat = c.getColumnIndex("lat");
				int lon = c.getColumnIndex("lon");
				int type = c.getColumnIndex("type");
				int position = c.getColumnIndex("position");
				int wert = c.getColumnIndex("wert");
				int datum = c.getColumnIndex("datum");
				int _trackid = c.getColumnIndex("trackid");

				// Und hier wird ein Elemente(Daten)-Array erzeugt
				result = new ArrayList<Maxima>(c.getCount());
				// Hiermit wird der Zeiger ganz an den Anfang gestellt, damit beim WHILE der erste Eintrag nicht übersprungen wird
				c.moveToFirst(); 
				// Um jede Zeile durchzugehen muss bis zum letzten Eintrag durchgescrollt werden für das WHILE
				int row=0;
				
				// This reads exactly getCount() rows. For 3 rows it reads row 0, then continues
				// while 0<2 and 1<2, and stops at 2<2.
				do 			
				{
					result.add(new Maxima( c.getInt(position), c.getInt(lat), c.getInt(lon), c.getInt(type),
							c.getFloat(wert), c.getLong(datum), c.getLong(_trackid) ));
					
				} 
				while(row++ < c.getCount()-1 && c.moveToNext());
			} 
	    } 
	    catch(SQLiteException SE) 
	    {
	    	// Rows read before the error are discarded.
	    	result = null;
	    } 
	    finally
	    {
	    	db.setTransactionSuccessful();
	    	if(c != null) 
	    	{
	    		c.close();
	    	}
	    	db.endTransaction();
	    }
	    
	    // Callers always get a list, never null. It is empty when there are no rows or a query
	    // error.
	    if(result == null)
	    {// Leeres Ergebnis
	    	result = new ArrayList<Maxima>(0);
	    }
	    return result;
	}

	

}
