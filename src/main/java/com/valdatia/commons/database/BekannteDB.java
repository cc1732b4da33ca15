/*
 * Stores per-vehicle settings keyed by VIN in a local SQLite file on external storage and rebuilds
 * a CarObject from them. One static connection is opened lazily by getDB. Each time it opens the
 * file, it creates the BekannteFz and Gaenge tables if absent and adds any missing optional
 * columns, so the public methods need no prior setup. Writers update the row for a VIN and insert
 * one if none was changed. loadBekFz reads the vehicle row, pulls engine and gear data through
 * DBHelp when a motor ID is set, and overlays custom gears from the Gaenge table.
 */
package com.valdatia.commons.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.CarObject.Gaenge;
import com.valdatia.commons.main.system.Disk;

import java.io.File;

public class BekannteDB {

	/**
	 * Shared connection for all static methods; null until first opened by initcheck or by any
	 * method that calls getDB.
	 */
	private static SQLiteDatabase db = null;

	public static void initcheck() {
		// Only checks for null, so unlike getDB it does not reopen a connection that closeDB has
		// closed.
		if (db == null)
			db = getDB();
	}

	/**
	 * Schliesst die Datenbank. Nur verwenden wenn das Ganze beendet wird!
	 */
	public static void closeDB() {
		if (db != null && db.isOpen())
			db.close();
	}

	private static final String FZ_DB = "Fahrzeugdatenbank.db";

	/**
	 * Opens or creates the file named by FZ_DB under the external storage directory plus
	 * Disk.getDir(), then applies the schema. When the connection is already open it is returned
	 * without running any SQL.
	 */
	private static SQLiteDatabase getDB() {
		if (db == null || (!db.isOpen())) {
			db = SQLiteDatabase.openOrCreateDatabase(
					new File(Environment.getExternalStorageDirectory()
							+ Disk.getDir(), FZ_DB), null);
			// CREATE TABLE IF NOT EXISTS, so running this on every open leaves an existing table
			// and its rows untouched.
			db.execSQL(CREATE_BEKANNTE_FZ);

			// The table may lack these columns; each call adds its column only when a probe query
			// on it fails.
			create_column_if_not_exists(db, COLUMN_BENZINKORREKTUR, DATATYPE_REAL);
			create_column_if_not_exists(db, COLUMN_HUBRAUM_MANUELL,
					DATATYPE_REAL);
			create_column_if_not_exists(db, COLUMN_PIDS1, DATATYPE_INT);
			create_column_if_not_exists(db, COLUMN_PIDS2, DATATYPE_INT);
			create_column_if_not_exists(db, COLUMN_PIDS3, DATATYPE_INT);

			db.execSQL(GANG_TABLE);
		}
		return db;
	}

	/**
	 * Probes the column with a query that selects only it; SQLite rejects an unknown column with
	 * SQLException, which leads to ALTER TABLE. The type constants begin with a space, so name
	 * plus type gives e.g. 'hubraum REAL'. A failing ALTER is swallowed, so this method never
	 * throws SQLException.
	 */
	private static void create_column_if_not_exists(SQLiteDatabase db,
			String column_name, String type) {
		// Prüfen ob das Feld existiert
		try {
			db.query(TABLE_BEKANNTE_FZ, new String[] { column_name }, null,
					null, null, null, null).close();
		} catch (SQLException e) {
			// Das Feld gibt es noch nicht:
			try {
				db.execSQL("ALTER TABLE " + TABLE_BEKANNTE_FZ + " ADD COLUMN "
						+ column_name + type);
			} catch (SQLException e1) {
				// Fehler beim Anlegen wird ignoriert
			}
		}
	}

	/**
	 * Test ob das Fhg mit der entsprechenden FIN bereits Bekannt ist
	 * 
	 * @param fin
	 *            Fahrgestellnummer
	 */
	public static boolean isFINknown(String fin) {
		if (fin == null) {
			return false;
		}

		// Counts matching rows; one or more rows with this VIN means known.
		Cursor dataCursor = getDB().query(TABLE_BEKANNTE_FZ,
				new String[] { COLUMN_FIN}, "VIN = ?",
				new String[] { fin }, null, null, null);
		dataCursor.moveToFirst();

		int result = (int) dataCursor.getCount();
		dataCursor.close();

		return (result > 0);
	}

	/**
	 * <ul>
	 * <li>noch garkein Fahrzeug: Default CarObject
	 * <li>Fahrzeug aber noch keine Motordaten: Grunddaten zum Fahrzeug
	 * <li>Fahrzeug + verknüpfter Motor: zusätzlich Motordaten aus der
	 * Fahrzeugdatenbank
	 * </ul>
	 */
	public static CarObject loadBekFz(String fin, Context ctx) {
		CarObject returner;

		Cursor dataCursor = getDB().query(TABLE_BEKANNTE_FZ, null, "VIN = ?",
				new String[] { fin }, null, null, null);
		dataCursor.moveToFirst();

		CarObject.Builder cb = new CarObject.Builder();

		// No row for this VIN: the builder's default object is returned, with no FIN or stored
		// values set.
		if (dataCursor.getCount() == 0) {
			dataCursor.close();

			returner = cb.createDefault();
			return returner;
		}

		// Copy the row so the cursor can be closed before DBHelp opens its own queries.
		ContentValues cv = DBManager.cursorRowToContentValues(dataCursor);
		dataCursor.close();

		cb.setFIN(fin);
		// A NULL column leaves the builder's own value in place, whereas PID, motor, OEM and
		// gearbox values below fall back to 0.
		if (cv.getAsString(COLUMN_FZNAME) != null)
			cb.setFzName(cv.getAsString(COLUMN_FZNAME));
		if (cv.getAsInteger(COLUMN_HUBRAUM_MANUELL) != null)
			cb.setHubraum(cv.getAsInteger(COLUMN_HUBRAUM_MANUELL));
		if (cv.getAsInteger(COLUMN_KRAFTSTOFF) != null) {
			cb.setKraftstoff(cv.getAsInteger(COLUMN_KRAFTSTOFF));
		}

		int pid1 = 0, pid2 = 0, pid3 = 0;
		if (cv.getAsInteger(COLUMN_PIDS1) != null)
			pid1 = cv.getAsInteger(COLUMN_PIDS1);
		if (cv.getAsInteger(COLUMN_PIDS2) != null)
			pid2 = cv.getAsInteger(COLUMN_PIDS2);
		if (cv.getAsInteger(COLUMN_PIDS3) != null)
			pid3 = cv.getAsInteger(COLUMN_PIDS3);

		cb.setPIDs(pid1, pid2, pid3);

		int motorid = 0;
		if (cv.getAsInteger(COLUMN_MOTORID) != null)
			motorid = cv.getAsInteger(COLUMN_MOTORID);
		cb.setMotorID(motorid);

		int herstellerid = 0;
		if (cv.getAsInteger(COLUMN_OEMID) != null)
			herstellerid = cv.getAsInteger(COLUMN_OEMID);
		cb.setHerstellerID(herstellerid);

		int getriebe = 0;
		if (cv.getAsInteger(COLUMN_GETRIEBE) != null)
			getriebe = cv.getAsInteger(COLUMN_GETRIEBE);

		// Engine data is applied after the manual values above, so the Hubraum and OEM_ID of the
		// Motoren row replace the ones read here. A motor ID of 0 or NULL keeps the basic data and
		// leaves the type unchanged.
		if (motorid > 0) {
			DBHelp.getSingleMotor(motorid, getriebe, cb);
			cb.setType(CarObject.CO_TYPE.PRO);
		}

		// Custom gears are set after the engine's gears and so replace them. Gearbox value 1
		// passes false as the second Gaenge flag, as DBHelp.getSingleMotor does for its A columns;
		// the third flag is true here and false there.
		float[] customgang = getGaenge(fin);
		if (customgang != null) {
			if (getriebe == 1) {
				Gaenge g = new Gaenge(customgang, false, true);
				cb.setGangObj(g);
			} else {
				Gaenge g = new Gaenge(customgang, true, true);
				cb.setGangObj(g);
			}
		}

		// The fuel correction factor is set on the built object, not on the builder, so it is
		// applied after create().
		returner = cb.create();

		// Verbrauchskorrektur-Faktor einlesen:
		if (cv.getAsFloat(COLUMN_BENZINKORREKTUR) != null) {
			returner.setBenzinKalib(cv.getAsFloat(COLUMN_BENZINKORREKTUR));
		}

		return returner;
	}

	/**
	 * Schreibt den Benzinkorrekturfaktor für ein bekanntes Auto.
	 * 
	 * @param korr
	 *            Faktor
	 */
	public static void updateBenzKorr(String VIN, float korr) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FIN, VIN);
		values.put(COLUMN_BENZINKORREKTUR, korr);
		// Update only: if no row has this VIN, nothing is written and no error is raised.
		getDB().update(TABLE_BEKANNTE_FZ, values, "VIN = ?",
				new String[] { VIN });
	}

	/**
	 * Hubraum eintragen
	 * 
	 * @param fin
	 *            Fahrgestellnummer
	 * @param hub
	 *            Hubraum in ccm
	 */
	public static void updateHubraum(String fin, int hub) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FIN, fin);
		values.put(COLUMN_HUBRAUM_MANUELL, hub);
		// Like updateBenzKorr, this only changes an existing row for the VIN.
		getDB().update(TABLE_BEKANNTE_FZ, values, "VIN = ?", new String[] { fin });

	}

	/**
	 * Eintrag in der Tabelle für ein Bekanntes Fahrzeug aktualisieren oder neu
	 * anlegen
	 */
	public static void updateOrInsertBekanntesFz(String fin, int oem_id,
			int motorID, int getriebe, String fahrzeugname, int kraftstoff,
			int hubraum, int pids1, int pids2, int pids3) {
		ContentValues values = new ContentValues();
		// An empty VIN is stored under the fixed key "fz1", so every vehicle without a VIN shares
		// one row; null is not replaced.
		if ("".equals(fin))
			fin = "fz1";
		values.put(COLUMN_FIN, fin);
		// A negative OEM ID is left out. An update then keeps the stored value, and an insert
		// leaves the column NULL, which loadBekFz reads as 0.
		if (oem_id >= 0)
			values.put(COLUMN_OEMID, oem_id);
		values.put(COLUMN_MOTORID, motorID);

		values.put(COLUMN_GETRIEBE, getriebe);

		values.put(COLUMN_FZNAME, fahrzeugname);
		values.put(COLUMN_KRAFTSTOFF, kraftstoff);

		values.put(COLUMN_HUBRAUM_MANUELL, hubraum);
		values.put(COLUMN_PIDS1, pids1);
		values.put(COLUMN_PIDS2, pids2);
		values.put(COLUMN_PIDS3, pids3);

		// update returns the number of changed rows. A result of 0 means there is no row for this
		// VIN yet, so the same values are inserted; a failed insert (-1) is raised as
		// SQLException.
		if (getDB().update(TABLE_BEKANNTE_FZ, values, "VIN = ?",
				new String[] { fin }) < 1) {
			if (getDB().insert(TABLE_BEKANNTE_FZ, null, values) == -1) {
				throw new SQLException("Error insert/updating BekanntesFz");
			}
		}
	}

	public static void updateGaenge(String VIN, float[] gaenge) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_FIN, VIN);
		// Writes all nine gear columns: each given ratio r is stored as 1000 / r and each unused
		// slot as -1. Example: {3.5, 2.0} stores eins ≈ 285.7, zwei = 500, and -1 for drei to
		// neun. Entries after the ninth are ignored.
		for (int i = 0; i < 9; i++) {
			if (i < gaenge.length)
				values.put(COLUMS_GANG[i], 1000f / gaenge[i]);
			else
				values.put(COLUMS_GANG[i], -1f);
		}

		int zeile = getDB().update(TABLE_GAENGE, values, "VIN = ?",
				new String[] { VIN });
		if (zeile < 1) {
			if (getDB().insert(TABLE_GAENGE, null, values) == -1) {
				throw new SQLException("Error insert/updating Gaenge");
			}
		}
	}

	/**
	 * Returns null when no Gaenge row exists. Otherwise it returns nine values exactly as stored,
	 * i.e. 1000 divided by each ratio or -1, with NULL columns also mapped to -1; loadBekFz passes
	 * this array straight to Gaenge.
	 */
	public static float[] getGaenge(String fin) {
		float[] temp = null;

		Cursor cursor = getDB().query(TABLE_GAENGE, null, "VIN = ?",
				new String[] { fin }, null, null, null);
		if (cursor.moveToFirst()) {
			ContentValues cv = DBManager.cursorRowToContentValues(cursor);
			cursor.close();

			temp = new float[9];
			for (int i = 0; i < 9; i++) {
				temp[i] = getCVFloat(cv, COLUMS_GANG[i]);
			}
		} else {
			cursor.close();
		}

		return temp;
	}

	/**
	 * A missing key or NULL value yields -1, the same marker updateGaenge writes for unused gears.
	 */
	private static float getCVFloat(ContentValues cv, String key) {
		Float f = cv.getAsFloat(key);
		if (f != null) {
			return f;
		} else {
			return -1;
		}
	}

	private static final String ID_AUTOINCR = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

	public static final String TABLE_GAENGE = "Gaenge";

	/**
	 * Index i names the column for gear i + 1; updateGaenge and getGaenge loop over exactly nine
	 * entries.
	 */
	public static final String[] COLUMS_GANG = { "eins", "zwei", "drei",
			"vier", "fuenf", "sechs", "sieben", "acht", "neun" };

	private static final String CREATE = "CREATE TABLE IF NOT EXISTS ";
	/**
	 * Type suffixes start with a space so they can be appended directly to a column name.
	 */
	private static final String DATATYPE_INT = " INTEGER";
	private static final String DATATYPE_REAL = " REAL";
	private static final String DATATYPE_TEXT = " TEXT";
	public static final String TABLE_BEKANNTE_FZ = "BekannteFz";
	public static final String COLUMN_FIN = "VIN";
	public static final String COLUMN_OEMID = "OEM_ID_E"; // Fzhst als
															// Integer
	public static final String COLUMN_MOTORID = "MotorID";
	public static final String COLUMN_GETRIEBE = "getriebe";
	public static final String COLUMN_FZNAME = "fahrzeugname";
	public static final String COLUMN_KRAFTSTOFF = "benzin";
	public static final String COLUMN_BENZINKORREKTUR = "benzinkorrektur";
	public static final String COLUMN_HUBRAUM_MANUELL = "hubraum";
	public static final String COLUMN_PIDS1 = "pids1";
	public static final String COLUMN_PIDS2 = "pids2";
	public static final String COLUMN_PIDS3 = "pids3";

	/**
	 * Full column set for a new table; tables created without the optional columns gain them
	 * through create_column_if_not_exists.
	 */
	private static final String CREATE_BEKANNTE_FZ = CREATE + TABLE_BEKANNTE_FZ
			+ " (" + ID_AUTOINCR + ", " + COLUMN_FIN + DATATYPE_INT + ", "
			+ COLUMN_OEMID + DATATYPE_INT + ", " + COLUMN_MOTORID
			+ DATATYPE_INT + ", " + COLUMN_GETRIEBE + DATATYPE_INT + ", "
			+ COLUMN_FZNAME + DATATYPE_TEXT + ", " + COLUMN_KRAFTSTOFF
			+ DATATYPE_INT + ", " + COLUMN_BENZINKORREKTUR + DATATYPE_REAL
			+ ", " + COLUMN_HUBRAUM_MANUELL + DATATYPE_REAL + ", "
			+ COLUMN_PIDS1 + DATATYPE_INT + ", " + COLUMN_PIDS2 + DATATYPE_INT
			+ ", " + COLUMN_PIDS3 + DATATYPE_INT + ")";

	private static final String GANG_TABLE = CREATE + TABLE_GAENGE + " ("
			+ ID_AUTOINCR + ", " + COLUMN_FIN + " SMALLINT, " + COLUMS_GANG[0]
			+ DATATYPE_REAL + ", " + COLUMS_GANG[1] + DATATYPE_REAL + ", "
			+ COLUMS_GANG[2] + DATATYPE_REAL + ", " + COLUMS_GANG[3]
			+ DATATYPE_REAL + ", " + COLUMS_GANG[4] + DATATYPE_REAL + ", "
			+ COLUMS_GANG[5] + DATATYPE_REAL + ", " + COLUMS_GANG[6]
			+ DATATYPE_REAL + ", " + COLUMS_GANG[7] + DATATYPE_REAL + ", "
			+ COLUMS_GANG[8] + DATATYPE_REAL + ")";

}
