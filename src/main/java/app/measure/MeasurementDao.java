/*
 * Stores and reads drive measurements in two SQLite tables through the base class's getDatabase():
 * Messung holds one summary row per run and Verlauf holds the sampled rows of each run. Verlauf
 * rows are linked by messung_id, which holds the run's datum value rather than its _id, so series
 * rows must carry that timestamp. Every public method first calls ensureTables, and most readers
 * turn rows into ContentValues with every column read as a string.
 */
package app.measure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.vehicle.db.DriveDeckDatabase;

import java.util.ArrayList;

public abstract class MeasurementDao extends DriveDeckDatabase {
   /**
    * Set once both CREATE statements have run, so later calls skip the SQL for the rest of the
    * process.
    */
   private static boolean tablesReady;

   /**
    * Needs both keys of the same run: id removes the summary row and timestamp removes its Verlauf
    * rows, which are keyed by datum.
    */
   public static void deleteMeasurement(long timestamp, int id) {
      ensureTables();
      getDatabase().delete("DynamicDrive_Messung", "_id = ?", new String[]{"" + id});
      getDatabase().delete("DynamicDrive_Verlauf", "messung_id = ?", new String[]{"" + timestamp});
   }

   /**
    * Rows come newest first by datum; with no rows the result is null, not an empty list.
    */
   public static ArrayList loadAll() {
      ensureTables();
      Cursor cursor = getDatabase().query("DynamicDrive_Messung", null, null, null, null, null, "datum DESC");
      ArrayList list = null;
      if(cursor.moveToFirst()) {
         list = new ArrayList(cursor.getCount());
         do {
            list.add(DriveDeckDatabase.cursorToValues(cursor));
         } while(cursor.moveToNext());
      }

      cursor.close();
      return list;
   }

   public static void loadInto(ArrayList out) {
      ensureTables();
      // The caller's list is emptied first, so it ends up holding only the rows read now, newest
      // first.
      out.clear();
      Cursor cursor = getDatabase().query("DynamicDrive_Messung", null, null, null, null, null, "datum DESC");

      if(cursor.moveToFirst()) {
         do {
            MeasurementRecord record = new MeasurementRecord();
            // Column positions follow the CREATE TABLE order: 0 _id, 1 datum, 2 modus, 13
            // resultTime, 14 borderLeft, 15 borderRight, 18 locality, 22 VIN, 23 carName.
            record.setId(cursor.getInt(0));
            record.setMode(cursor.getInt(2));
            record.setTimestamp(cursor.getLong(1));
            record.setResultTime(cursor.getInt(13));
            record.setBorderLeft(cursor.getInt(14));
            record.setBorderRight(cursor.getInt(15));
            // Null text columns are skipped, so the record keeps its field default.
            if(cursor.getString(18) != null) {
               record.setLocality(cursor.getString(18));
            }

            if(cursor.getString(22) != null) {
               record.setVin(cursor.getString(22));
            }

            if(cursor.getString(23) != null) {
               record.setCarName(cursor.getString(23));
            }

            out.add(record);
         } while(cursor.moveToNext());
      }

      cursor.close();
   }

   private static void ensureTables() {
      if(!tablesReady) {
         getDatabase().execSQL(
                 "CREATE TABLE IF NOT EXISTS DynamicDrive_Messung (_id INTEGER PRIMARY KEY AUTOINCREMENT, datum LONG, modus INTEGER, ampelStartTS LONG, maxRPM FLOAT, avgRPM FLOAT, maxAcc FLOAT, avgAcc FLOAT, maxP FLOAT, avgP FLOAT, maxTorque FLOAT, avgTorque FLOAT, strecke SMALLINT, resultTime LONG, borderLeft TINYINT, borderRight TINYINT, height FLOAT, distanz FLOAT, locality TEXT, temperatur SMALLINT, Wind TEXT, WCondition TEXT, VIN TEXT, carName TEXT, driverName SMALLINT)");
         getDatabase().execSQL(
                 "CREATE TABLE IF NOT EXISTS DynamicDrive_Verlauf (_id INTEGER PRIMARY KEY AUTOINCREMENT, messung_id INTEGER, btModus TINYINT, abfrageAnzahl TINYINT, timestamp LONG, delay INTEGER, status TINYINT, lambda FLOAT, throttle FLOAT, kmh FLOAT, rpm FLOAT, maf FLOAT, g_quer FLOAT, g_laengst FLOAT)");
         tablesReady = true;
      }
   }

   /**
    * Looks up at most five runs with the same borders and mode. The query sorts newest first and
    * the loop walks the cursor from its last row backwards, so the list runs from the oldest of
    * those five to the newest. Each row becomes a ContentValues of all columns as strings; with no
    * match the list is empty.
    */
   public static ArrayList findRecentByBorders(int left, int right, int mode) {
      ensureTables();
      String modeArg = "" + mode;
      ContentValues values = new ContentValues();
      ArrayList list = new ArrayList();
      Cursor cursor = getDatabase().query("DynamicDrive_Messung", null, "borderLeft = ? AND borderRight = ? AND modus = ?", new String[]{left + "", "" + right, modeArg}, null, null, "datum DESC", "5");
      if(cursor.moveToLast()) {
         int row = 0;

         while(true) {
            if(row >= cursor.getCount()) {
               break;
            }

            values.clear();
            int column = 0;

            while(true) {
               if(column >= cursor.getColumnCount()) {
                  // A fresh copy is added because values is cleared and reused for the next row.
                  list.add(new ContentValues(values));
                  cursor.moveToPrevious();
                  break;
               }

               String columnName = cursor.getColumnName(column);
               values.put(columnName, cursor.getString(cursor.getColumnIndex(cursor.getColumnName(column))));
               ++column;
            }

            ++row;
         }
      }

      cursor.close();
      return list;
   }

   /**
    * Rows sort by resultTime descending and moveToLast takes the final one, so the run with the
    * smallest resultTime is returned; null when nothing matches borders, mode and VIN.
    */
   public static ContentValues findBestByVin(int left, int right, int mode, String vin) {
      ensureTables();

      String[] where = new String[4];
      String modeArg = "" + mode;
      String rightArg = "" + right;
      where[0] = left + "";
      where[1] = rightArg;
      where[2] = modeArg;
      where[3] = vin;

      // Search
      Cursor cursor = getDatabase().query("DynamicDrive_Messung", null, "borderLeft = ? AND borderRight = ? AND modus = ? AND VIN = ?", where, null, null, "resultTime DESC");
      ContentValues values = null;
      if(cursor.moveToLast()) {
         values = new ContentValues();

         for (int column = 0; column < cursor.getColumnCount(); ++column) {
            String columnName = cursor.getColumnName(column);
            String value = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(column)));
            values.put(columnName, value);
         }
      }

      cursor.close();
      return values;
   }

   /**
    * datum must not be null, since its toString builds the argument. Returns null when no Verlauf
    * row has that messung_id, otherwise one ContentValues per row in cursor order.
    */
   public static ArrayList loadSeriesFor(Long datum) {
      ensureTables();
      ArrayList<ContentValues> series = null;

      ContentValues contentValues = new ContentValues();
      String[] where = new String[]{datum.toString()};

      // Search
      Cursor cursor = getDatabase().query("DynamicDrive_Verlauf", null, "messung_id = ?", where, null, null, null);

      if(cursor.moveToFirst()) {
         series = new ArrayList<ContentValues>();

         for (int i = 0; i < cursor.getCount(); ++i) {
            contentValues.clear();

            for (int c = 0; c < cursor.getColumnCount(); ++c) {
               String presentColumn = cursor.getColumnName(c);
               String val = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(c)));
               contentValues.put(presentColumn, val);
            }

            series.add(new ContentValues(contentValues));
            cursor.moveToNext();
         }
      }

      cursor.close();
      return series;
   }

   /**
    * Unlike the other lookups this returns an empty ContentValues, not null, when no row has that
    * datum; with several matches the cursor's last row wins.
    */
   public static ContentValues loadMeasurement(Long datum) {
      ensureTables();

      String[] where = new String[]{datum.toString()};

      Cursor cursor = getDatabase().query("DynamicDrive_Messung", null, "datum = ?", where, null, null, null);

      ContentValues mesg = new ContentValues();
      if (cursor.moveToLast()) {
         for(int i = 0; i < cursor.getColumnCount(); ++i) {
            String columnName = cursor.getColumnName(i);
            String columnValue = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)));

            mesg.put(columnName, columnValue);
         }
      }

      cursor.close();
      return mesg;
   }

   /**
    * All rows go in one transaction. An exception ends it unmarked, so nothing commits and the
    * error is passed on to the caller. SQLiteDatabase.insert reports a failed row by returning -1
    * rather than throwing, so such rows do not undo the batch.
    */
   public static void insertSeries(ArrayList series) {
      ensureTables();

      SQLiteDatabase db = getDatabase();
      try {
         db.beginTransaction();

         for(int i = 0; i < series.size(); ++i) {
            // Each element must be a ContentValues; any other type throws ClassCastException,
            // which ends the transaction without a commit.
            db.insert("DynamicDrive_Verlauf", null, (ContentValues)series.get(i));
         }

         db.setTransactionSuccessful();
      } catch (RuntimeException e) {
         throw e;
      } finally {
         db.endTransaction();
      }
   }

   /**
    * The row id returned by insert is dropped, so callers never learn the new _id from this
    * method.
    */
   public static void insertMeasurement(ContentValues values) {
      ensureTables();
      getDatabase().insert("DynamicDrive_Messung", null, values);
   }
}
