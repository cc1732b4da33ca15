/*
 * Reads manufacturer, model, engine and map data from a vehicle database file located by
 * FileChecker. It returns the data as maps, arrays or values pushed into a CarObject.Builder. One
 * static connection is opened read-write on first use and reopened if closed; without a local
 * file, getDB throws IllegalArgumentException. IDs chain between methods: getModellListe yields
 * model IDs for getMotorenListe, Motoren IDs feed getSingleMotor and getLeistungsMap, and the CID
 * from getLeistungsMap feeds getCLVMap.
 */
package com.valdatia.commons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.CarObject.Gaenge;
import com.valdatia.commons.CarObject.Lmap;
import com.valdatia.commons.main.system.DDApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Hilfsklasse für den Zugriff auf Fahrzeugdaten
 */
public final class DBHelp {

	/**
	 * Shared connection; null until the first getDB call.
	 */
	private static SQLiteDatabase mdb = null;

	/**
	 * Schliesst die Datenbank. Nur verwenden wenn das Ganze beendet wird!
	 */
	public static void closeDB() {
		if (mdb != null && mdb.isOpen())
			mdb.close();
	}

	private static SQLiteDatabase getDB() {
		if (mdb == null || (!mdb.isOpen())) {
			// Only a file already present locally is opened; unlike the other database classes,
			// nothing is created here.
			FileChecker fc = FileChecker.getFileCheckerFZDB(DDApp.getContext());

			File f = fc.getLocalFile();
			if (f != null) {
				mdb = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			} else
				throw new IllegalArgumentException("No fzdb file present!");
		}
		return mdb;
	}

	private final static String DB_FOLDER = File.separator + "databases"
			+ File.separator;

	private static final String TABLE_HERSTELLER = "OEM";
	private static final String COLUMN_HERSTELLER = "OEM";
	private static final String COLUMN_HERSTELLER_ID = "OEM_ID";

	private static final String COLUMN_MODELLBEZEICHNUNG = "Modell";
	private static final String COLUMN_KRAFTSTOFF = "Kraftstoff";

	private static final String COLUMN_CID = "CID";
	private static final String COLUMN_MODELL_ID = "ID";
	private static final String COLUMN_CLVID = "ID";

	private static final String TABLE_CLVMAP = "cmp";
	private static final String TABLE_MOTOREN = "Motoren";

	public static final String COLUMN_MOTORID = "ID";
	public static final String COLUMN_BAUART = "Zylinder";
	public static final String COLUMN_AUFLADUNG = "Aufladung";
	public static final String COLUMN_GEMISCH = "Gemisch";
	public static final String COLUMN_HUBRAUM = "Hubraum";
	public static final String COLUMN_PS = "Ps";
	public static final String COLUMN_NM = "Nm";
	public static final String COLUMN_NMRPM = "NmRpm";
	public static final String COLUMN_PSRPM = "PsRpm";

	/**
	 * Query für Listview Herstellerauswahl
	 * 
	 * @return Map Herstellername -> Hersteller-ID
	 */
	public static LinkedHashMap<String, Integer> getHerstellerListe() {
		// Distinct rows ordered by name, and the LinkedHashMap keeps that order. Rows with a null
		// name or an ID of 0 or less are skipped. A repeated name keeps its first position but
		// takes the last ID.
		Cursor c = getDB().query(true, TABLE_HERSTELLER,
				new String[] { COLUMN_HERSTELLER, COLUMN_HERSTELLER_ID },
				null, null, null, null, COLUMN_HERSTELLER, null);

		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();

		if (!c.moveToFirst()) {
			c.close();
			return map;
		}

		int ikey = c.getColumnIndexOrThrow(COLUMN_HERSTELLER);
		int ival = c.getColumnIndexOrThrow(COLUMN_HERSTELLER_ID);
		do {
			String key = c.getString(ikey);
			int value = c.getInt(ival);

			if (key != null && value > 0)
				map.put(key, value);

		} while (c.moveToNext());

		c.close();
		return map;
	}

	/**
	 * Query für Listview Kraftstoffauswahl
	 * 
	 * @return Array mit den vorhandenen Kraftstoffarten
	 */
	public static Integer[] getKraftstoffarten() {
		// Distinct fuel codes from Motoren in ascending order; an empty result gives an empty
		// array, never null.
		Cursor c = getDB().query(true, TABLE_MOTOREN,
				new String[] { COLUMN_KRAFTSTOFF }, null, null, null, null,
				COLUMN_KRAFTSTOFF, null);

		if (!c.moveToFirst()) {
			c.close();
			return new Integer[0];
		}

		int column = c.getColumnIndexOrThrow(COLUMN_KRAFTSTOFF);

		ArrayList<Integer> liste = new ArrayList<Integer>(3);
		do {
			liste.add(c.getInt(column));
		} while (c.moveToNext());

		c.close();

		return liste.toArray(new Integer[0]);
	}

	public static LinkedHashMap<String, Integer> getModellListe(int oem_id,
			int kraftstoff) {
		// Models are read from the OEM table, filtered by manufacturer and fuel code and sorted by
		// name; the skipping rules match getHerstellerListe.
		Cursor c = getDB().query(TABLE_HERSTELLER,
				new String[] { COLUMN_MODELLBEZEICHNUNG, COLUMN_MODELL_ID },
				"OEM_ID = ? AND Kraftstoff = ?",
				new String[] { String.valueOf(oem_id), String.valueOf(kraftstoff) },
				null, null, COLUMN_MODELLBEZEICHNUNG, null);

		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();

		if (!c.moveToFirst()) {
			c.close();
			return map;
		}

		int ikey = c.getColumnIndexOrThrow(COLUMN_MODELLBEZEICHNUNG);
		int ival = c.getColumnIndexOrThrow(COLUMN_MODELL_ID);
		do {
			String key = c.getString(ikey);
			int value = c.getInt(ival);

			if (key != null && value > 0)
				map.put(key, value);

		} while (c.moveToNext());

		c.close();
		return map;
	}

	/**
	 * Query für die Anzahl der mit OEM_ID verknüpften Modelle
	 * 
	 * @param oem_id
	 *            ID des Herstellers
	 * @return int[] {Anzahl Kraftstoff 1, Anzahl Kraftstoff 2}
	 */
	public static int[] getAnzahlModelle(int oem_id) {
		// The same count query runs twice, with fuel code 1 and then 2. count(*) returns one row
		// even when nothing matches, so each slot holds a real count, 0 included.
		int[] returnarray = new int[2];
		String query = "select count(*) from " + TABLE_HERSTELLER
				+ " where " + COLUMN_HERSTELLER_ID + " = ? AND "
				+ COLUMN_KRAFTSTOFF + " = ?";

		Cursor c = getDB().rawQuery(query,
				new String[] { String.valueOf(oem_id), String.valueOf(1) });

		if (c.moveToFirst()) {
			returnarray[0] = c.getInt(0);
		} else
			returnarray[0] = 0;

		c.close();

		c = getDB()
				.rawQuery(query,
						new String[] { String.valueOf(oem_id), String.valueOf(2) });

		if (c.moveToFirst()) {
			returnarray[1] = c.getInt(0);
		} else
			returnarray[1] = 0;

		c.close();
		return returnarray;
	}

	/**
	 * @param modell_id
	 *            von getModellListe()
	 */
	public static ArrayList<ContentValues> getMotorenListe(int modell_id) {
		// Returns null when the model ID has no row, otherwise a list that may be empty.
		Cursor c = getDB().query(TABLE_HERSTELLER, null,
				COLUMN_MODELL_ID + " = ?", new String[] { String.valueOf(modell_id) }, null,
				null, null);
		if (c.moveToFirst()) {
			ArrayList<ContentValues> mListe = new ArrayList<ContentValues>();

			// Reads engine IDs from the model row by column position, starting at index 4, jumping
			// over index 14, and stopping at the first -1. Each ID is looked up in Motoren, and
			// IDs without a row are skipped.
			for (int i = 4; i < 99; i++) {
				if (i == 14)
					i++;

				int id = c.getInt(i);
				if (id == -1)
					break;
				Cursor c2 = getDB().query(TABLE_MOTOREN, null,
						COLUMN_MOTORID + " = ?", new String[] { String.valueOf(id) },
						null, null, null);
				if (!c2.moveToFirst()) {
					c2.close();
					continue;
				}
				ContentValues cv = DBManager.cursorRowToContentValues(c2);
				c2.close();

				mListe.add(cv);

			}

			c.close();

			// Sorted ascending by the Ps column.
			Collections.sort(mListe, new Comparator<ContentValues>() {
				public int compare(ContentValues o1, ContentValues o2) {
					return o1.getAsInteger(DBHelp.COLUMN_PS).compareTo(
							o2.getAsInteger(DBHelp.COLUMN_PS));
				}
			});
			return mListe;
		} else {
			c.close();
			return null;
		}
	}

	/**
	 * Ruft static den Motor von db ab und legt die Daten in CO ab
	 */
	public static void getSingleMotor(int id, int getriebe, CarObject.Builder b) {
		Cursor c = getDB().query(TABLE_MOTOREN, null, COLUMN_MOTORID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);

		// An unknown ID leaves the builder untouched. Otherwise engine figures are copied, with
		// the PsRpm column as max RPM and the engine row's OEM_ID as manufacturer ID.
		if (c.moveToFirst()) {
			b.setMaxPS(c.getInt(c.getColumnIndex(COLUMN_PS)));
			b.setMaxNm(c.getInt(c.getColumnIndex(COLUMN_NM)));
			b.setMaxRPM(c.getInt(c.getColumnIndex(COLUMN_PSRPM)));
			b.setHubraum(c.getInt(c.getColumnIndex(COLUMN_HUBRAUM)));
			b.setMotorbauart(c.getString(c.getColumnIndex(COLUMN_BAUART)));
			b.setGemisch(c.getString(c.getColumnIndex(COLUMN_GEMISCH)));
			b.setAufladung(c.getString(c.getColumnIndex(COLUMN_AUFLADUNG)));

			b.setHerstellerID(c.getInt(c.getColumnIndex(COLUMN_HERSTELLER_ID)));

			// Gearbox value 1 reads nine ratios from A1 to A9 and passes false as the second
			// Gaenge flag; any other value reads eight from M1 to M8 with true. The third flag is
			// false here, while BekannteDB passes true for its stored gears.
			if (getriebe == 1) {
				float[] gangArray = new float[9];
				for (int i = 0; i < 9; i++) {
					gangArray[i] = c.getFloat(c.getColumnIndex("A"
							+ Integer.toString(i + 1)));
				}
				Gaenge g = new Gaenge(gangArray, false, false);
				b.setGangObj(g);

			} else {
				float[] gangArray = new float[8];
				for (int i = 0; i < 8; i++) {
					gangArray[i] = c.getFloat(c.getColumnIndex("M"
							+ Integer.toString(i + 1)));
				}

				Gaenge g = new Gaenge(gangArray, true, false);

				b.setGangObj(g);

			}

		}
		c.close();

		return;
	}

	/**
	 * Zum Laden einer CLV-MAP anhand der übergebenen CID. Ergebnis
	 * int[11][8], zeilenweise gefüllt aus den Spalten a1 bis a88.
	 */
	public static int[][] getCLVMap(int cid) {
		// Stays all zeros when no cmp row has this ID.
		int[][] array = new int[11][8];

		Cursor dataCursor = getDB().query(TABLE_CLVMAP, null,
				COLUMN_CLVID + " = ?", new String[] { String.valueOf(cid) }, null,
				null, null);
		if (dataCursor.moveToFirst()) {
			ContentValues cv = DBManager.cursorRowToContentValues(dataCursor);

			int iterator = 1;

			// Row-major fill: array[i][j] comes from column a(8*i + j + 1), so array[1][0] reads
			// a9 and array[10][7] reads a88.
			for (int i = 0; i < 11; i++) {
				for (int j = 0; j < 8; j++) {
					array[i][j] = cv.getAsInteger("a" + Integer.toString(iterator));
					iterator++;
				}
			}

		}
		dataCursor.close();
		return array;
	}

	/**
	 * @param motorId
	 * @return Lmap mit der CID für die CLVMAP sowie je 15 Stützpunkten für
	 *         dArray und pArray
	 */
	public static Lmap getLeistungsMap(int motorId) {
		// Returned as created when the engine ID has no row, so the caller gets an Lmap with no
		// CID or arrays set.
		Lmap m = new Lmap();

		Cursor dataCursor = getDB().query(TABLE_MOTOREN, null,
				COLUMN_MOTORID + " = ?", new String[] { String.valueOf(motorId) }, null,
				null, null);
		if (dataCursor.moveToFirst()) {
			ContentValues cv = DBManager.cursorRowToContentValues(dataCursor);

			int[] dValues = new int[15];
			int[] pValues = new int[15];

			// Entry i of each array comes from column D(i+1) or P(i+1), i.e. D1 to D15 and P1 to
			// P15.
			for (int i = 0; i < 15; i++) {
				dValues[i] = cv.getAsInteger("D" + (i + 1));
				pValues[i] = cv.getAsInteger("P" + (i + 1));
			}
			m.setCID(cv.getAsInteger(COLUMN_CID));
			m.setdArray(dValues);
			m.setpArray(pValues);
		}

		dataCursor.close();

		return m;
	}

}
