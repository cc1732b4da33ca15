/*
 * Stores drive measurements in two SQLite tables through the handle from DBManager: one summary
 * row per measurement in DynamicDrive_Messung and many time-series rows in DynamicDrive_Verlauf.
 * The two tables are linked by the history column messung_id, which callers fill with the
 * measurement's datum timestamp. Every public method first runs initcheck so both tables exist
 * before any query or write. Readers copy each column into ContentValues as a string, so callers
 * parse numbers with getAsLong and similar; writers insert caller-built ContentValues unchanged.
 */
package com.valdatia.testdrive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valdatia.commons.database.DBManager;

import java.util.ArrayList;

public class DDDatabase extends DBManager {
  static final String DD_MESSUNG_TABLE_NAME = "DynamicDrive_Messung";
  static final String DD_VERLAUF_TABLE_NAME = "DynamicDrive_Verlauf";

  /**
   * Process-wide flag so the CREATE statements run at most once per process; because they use IF
   * NOT EXISTS, running them again would also leave existing data intact.
   */
  private static boolean initialized=false;

  protected static final String create_DynamicDrive_Messung = "CREATE TABLE IF NOT EXISTS "+DD_MESSUNG_TABLE_NAME+" " +
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, datum LONG, modus INTEGER, ampelStartTS LONG," +
      " maxRPM FLOAT, avgRPM FLOAT, maxAcc FLOAT, avgAcc FLOAT, maxP FLOAT, avgP FLOAT, maxTorque FLOAT, avgTorque FLOAT," +
      " strecke SMALLINT, resultTime LONG, borderLeft TINYINT, borderRight TINYINT, height FLOAT, distanz FLOAT," +
      " locality TEXT, temperatur SMALLINT, Wind TEXT, WCondition TEXT, VIN TEXT, carName TEXT, driverName SMALLINT)";


  protected static final String create_DynamicDrive_Verlauf = "CREATE TABLE IF NOT EXISTS "+DD_VERLAUF_TABLE_NAME+" " +
      "(_id INTEGER PRIMARY KEY AUTOINCREMENT, messung_id INTEGER, btModus TINYINT, abfrageAnzahl TINYINT, timestamp LONG," +
      " delay INTEGER, status TINYINT, lambda FLOAT, throttle FLOAT, kmh FLOAT, rpm FLOAT," +
      " maf FLOAT, g_quer FLOAT, g_laengst FLOAT)";

  private static void initcheck() {
    if (!initialized) {
      getDB().execSQL(create_DynamicDrive_Messung);
      getDB().execSQL(create_DynamicDrive_Verlauf);
      initialized = true;
    }
  }

  /**
   * Füllt die übergebene Liste mit allen gespeicherten Messungen, neueste zuerst
   */
  public static void getMeasurements(ArrayList<CoverItem> m) {
    initcheck();

    // The list is emptied first, so it ends up holding exactly the stored rows, and an empty table
    // leaves it empty.
    m.clear();

    Cursor c = getDB().query(DD_MESSUNG_TABLE_NAME, null, null, null, null, null, "datum DESC");

    if (c.moveToFirst()) {
      do {
        CoverItem i = new CoverItem();
        // Column positions follow the CREATE statement: 0 _id, 1 datum, 2 modus, 13 resultTime, 14
        // borderLeft, 15 borderRight, 18 locality, 22 VIN, 23 carName. Adding or reordering
        // columns means these indices must change too.
        i.setID(c.getInt(0));
        i.setModus(c.getInt(2));
        i.setTS(c.getLong(1));
        i.setZeit(c.getInt(13));
        i.setBorderLeft(c.getInt(14));
        i.setBorderRight(c.getInt(15));
        // Null text columns are skipped, so the item keeps the value it had before instead of
        // having it replaced by null.
        if (c.getString(18) != null)
          i.setOrt(c.getString(18));
        if (c.getString(22) != null)
          i.setVin(c.getString(22));
        if (c.getString(23) != null)
          i.setFahrzeug(c.getString(23));
        m.add(i);
      } while (c.moveToNext());
    }
    c.close();
  }


  public static ContentValues loadMeasurementPreview(Long timestamp) {

    initcheck();

    String args = timestamp.toString();
    Cursor c = getDB().query(DD_MESSUNG_TABLE_NAME, null,
        "datum = ?",
        new String[] { args },
        null, null, null);

    ContentValues content = new ContentValues();

    // If several rows share the timestamp, moveToLast picks the last one returned. With no match
    // the result is an empty ContentValues, not null.
    if (c.moveToLast()) {
      for (int i=0;i<c.getColumnCount();i++) {
        content.put(c.getColumnName(i), c.getString(c.getColumnIndex(c.getColumnName(i))));
      }
    }
    c.close();
    return content;
  }

  public static ArrayList<ContentValues> loadMeasurement(final Long URIdatum) {

    initcheck();

    ContentValues currentrow = new ContentValues();
    ArrayList<ContentValues> tableHistory = null;

    // History rows are matched on messung_id, which holds the measurement's datum timestamp, not
    // its _id.
    String args = URIdatum.toString();
    Cursor c = getDB().query(DD_VERLAUF_TABLE_NAME, null,
        "messung_id = ?",
        new String[] { args },
        null, null, null);

    // tableHistory stays null when no history rows exist, so callers must check for null rather
    // than for an empty list.
    if (c.moveToFirst()) {
      tableHistory = new ArrayList<ContentValues>();

      for (int j=0;j<c.getCount();j++) {
        currentrow.clear();
        for (int i=0;i<c.getColumnCount();i++) {
          currentrow.put(c.getColumnName(i), c.getString(c.getColumnIndex(c.getColumnName(i))));
        }
        // currentrow is reused and cleared for every row, so a copy is added; adding currentrow
        // itself would make every entry show the last row's values.
        tableHistory.add(new ContentValues(currentrow));

        // next row of cursor
        c.moveToNext();
      }
    }
    c.close();
    return tableHistory;
  }

  /**
   * Loads the best value (lowest result time) of a measure mode for the given vehicle, or null if none exists.
   */
  public static ContentValues loadBestValue(int borderLeft, int borderRight, int modus, String VIN) {

    initcheck();

    String mode = String.valueOf(modus);

    ContentValues currentrow;
    currentrow = null;

    Cursor c = getDB().query(DD_MESSUNG_TABLE_NAME, null,
        "borderLeft = ? AND borderRight = ? AND modus = ? AND VIN = ?",
        new String[] { "" + borderLeft, "" + borderRight, "" + mode, VIN },
        null, null, "resultTime DESC");

    // Sorting resultTime descending and taking the last row yields the lowest time. For example,
    // times 9000, 7500 and 8200 sort to 9000, 8200, 7500, and moveToLast reads 7500.
    if (c.moveToLast()) {
      currentrow = new ContentValues();
      for (int i=0;i<c.getColumnCount();i++) {
        currentrow.put(c.getColumnName(i), c.getString(c.getColumnIndex(c.getColumnName(i))));
      }
    }
    c.close();
    return currentrow;
  }


  /**
   * Loads the five most recent measurements of a measure mode, oldest first.
   */
  public static ArrayList<ContentValues> loadAllValues(int borderLeft, int borderRight, int modus) {
    initcheck();

    String mode = String.valueOf(modus);

    ContentValues currentrow = new ContentValues();
    // Unlike loadMeasurement, this method returns an empty list, not null, when nothing matches.
    ArrayList<ContentValues> tableHistory = new ArrayList<ContentValues>();

    Cursor c = getDB().query(DD_MESSUNG_TABLE_NAME, null,
        "borderLeft = ? AND borderRight = ? AND modus = ?",
        new String[] { "" + borderLeft, "" + borderRight, "" + mode },
        null, null, "datum DESC", "5");

    // The query keeps the five newest rows by datum, and walking backwards from the last row with
    // moveToPrevious reverses them. For example, datums 50, 40, 30, 20, 10 come out as 10, 20, 30,
    // 40, 50.
    if (c.moveToLast()) {
      for (int j=0;j<c.getCount();j++) {
        currentrow.clear();
        for (int i=0;i<c.getColumnCount();i++) {
          currentrow.put(c.getColumnName(i), c.getString(c.getColumnIndex(c.getColumnName(i))));
        }
        tableHistory.add(new ContentValues(currentrow));

        // previous row of cursor
        c.moveToPrevious();
      }
    }
    c.close();
    return tableHistory;
  }

  /**
   * Returns all measurements as ContentValues, newest first, or null if there are none.
   */
  public static ArrayList<ContentValues> getDDTracks() {
    initcheck();

    Cursor c = getDB().query(DD_MESSUNG_TABLE_NAME, null, null, null, null, null, "datum DESC");

    ArrayList<ContentValues> r = null;

    if (c.moveToFirst()) {
      r = new ArrayList<ContentValues>(c.getCount());
      do {
        r.add(cursorRowToContentValues(c));
      } while (c.moveToNext());
    }
    c.close();
    return r;
  }

  /**
   * Deletes the measurement with the given id and its history rows stored under the given timestamp.
   */
  public static void dd_delete_measurement(long timestamp, int id) {
    initcheck();
    // The summary row is removed by _id, but history rows are removed by the timestamp key. Both
    // arguments must therefore describe the same measurement.
    getDB().delete(DD_MESSUNG_TABLE_NAME, "_id = ?", new String[]{""+id});
    getDB().delete(DD_VERLAUF_TABLE_NAME, "messung_id = ?", new String[]{""+timestamp});
  }

  /**
   * Adds the summary of a measurement to the database
   */
  public static void saveMeasurementPreview(ContentValues al) {
    initcheck();
    // The datum stored here is the key later used by loadMeasurementPreview and, through
    // messung_id, to find this measurement's history rows.
    getDB().insert(DD_MESSUNG_TABLE_NAME, null, al);
  }

  /**
   * Adds all history rows of a measurement to the database in a single transaction
   */
  public static void saveMeasurement(ArrayList<ContentValues> al) {
    initcheck();
    SQLiteDatabase db = getDB();

    // An exception skips setTransactionSuccessful, so endTransaction rolls back every row of this
    // call. The exception is passed on to the caller.
    try {
      db.beginTransaction();
      // Each history row gets its own insert inside the one transaction, so the whole list is
      // committed together.
      for (int i=0; i<al.size(); i++) {
        db.insert(DD_VERLAUF_TABLE_NAME, null, al.get(i));
      }
      db.setTransactionSuccessful();
    }
    catch(RuntimeException e) { throw e; }
    finally { db.endTransaction(); }
  }
}
