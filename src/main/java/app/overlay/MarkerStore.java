/*
 * Stores detected maxima as marker rows in an SQLite file in external storage and reads them back
 * by track id. Both public entry points first call ensureTable, which creates the table and a
 * lat/lon index once per process. They then call getDatabase, which opens a single shared
 * connection held in a static field, or reopens it if it was closed. saveMarkers writes all
 * located maxima in one transaction. loadMarkers rebuilds Maximum objects for one track, scaling
 * the integer coordinates back to degrees. Both methods build their SQL in the same static
 * StringBuilder and reset it before each use.
 */
package app.overlay;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;

import app.application.StorageUtils;
import app.maxima.Maximum;

public abstract class MarkerStore {
    private static SQLiteDatabase database;
    /**
     * Set after the CREATE statements first run and kept true for the life of the process, even
     * when getDatabase reopens the connection.
     */
    private static boolean tableCreated =  false;
    /**
     * Shared by saveMarkers and loadMarkers; each use sets its length to zero before appending.
     */
    private static final StringBuilder sqlBuilder = new StringBuilder();

    /**
     * Inserts one row per element that has a location and skips elements without one. Every
     * element must be a Maximum, or the cast throws ClassCastException. All inserts share one
     * transaction, so a failing statement rolls back the whole batch and the SQLiteException
     * reaches the caller.
     */
    public static void saveMarkers(Context ctx, ArrayList maxima) {
        ensureTable();
        SQLiteDatabase db =  getDatabase();
        final StringBuilder sb = sqlBuilder;
        db.beginTransaction();
        int len = maxima.size();
        try {
            for (int i = 0; i<len; i++) {
                sb.setLength(0);
                Maximum m = (Maximum) maxima.get(i);
                if (m.hasLocation()) {
                    // The column list must match the order of the values that toSqlValues supplies
                    // after it.
                    String sql = sb.append("INSERT INTO ").append("markertable").append(" (lat , lon , type , position , wert , datum, trackid) ").append(m.toSqlValues()).toString();
                    db.execSQL(sql);
                }
            }
            // Reached only when every insert succeeded, so endTransaction in finally commits;
            // otherwise it rolls back.
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e) {
            throw e;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Reopens when the cached handle is null or was closed; the file TDMarker.db lives in
     * StorageUtils.getExternalDir().
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
          database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getExternalDir(), "TDMarker.db"), null);
        }
        return database;
    }

    /**
     * Returns the markers whose trackid equals id. It returns an empty list when no row matches or
     * when the query throws SQLiteException, which is caught and dropped. Coordinates are stored
     * as integer millionths of a degree, e.g. 48137154 becomes 48.137154.
     */
    public static ArrayList loadMarkers(long id) {
        ensureTable();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        String idString = Long.toString(id);
        sqlBuilder.setLength(0);
        String query = sqlBuilder.append("SELECT * FROM ").append("markertable").append(" WHERE trackid = ").append(idString).append(" ;").toString();
        try {
            // Uses the static field, which getDatabase has just set to the same handle as db.
            Cursor cursor = database.rawQuery(query, null);
            if (cursor != null) {
                ArrayList marker = null;
                try {
                    // moveToFirst runs only when at least one row exists, so the do-while never
                    // reads an empty cursor.
                    if (cursor.getCount() > 0) {
                        final int latCols = cursor.getColumnIndex("lat");
                        final int lonCols = cursor.getColumnIndex("lon");
                        final int typeCols = cursor.getColumnIndex("type");
                        final int posCols = cursor.getColumnIndex("position");
                        final int valueCols = cursor.getColumnIndex("wert");
                        final int timeCols = cursor.getColumnIndex("datum");
                        final int trackIdCols = cursor.getColumnIndex("trackid");
                        marker = new ArrayList(cursor.getCount());
                        cursor.moveToFirst();
                        do {
                            marker.add(new Maximum(cursor.getInt(posCols), cursor.getInt(latCols) / 1000000.0, cursor.getInt(lonCols) / 1000000.0, cursor.getInt(typeCols), cursor.getFloat(valueCols), cursor.getLong(timeCols), cursor.getLong(trackIdCols)));
                        } while (cursor.moveToNext());
                    }
                } catch(Throwable th) {
                    // An error from close is attached as suppressed, so the original throwable is
                    // the one rethrown.
                    try {cursor.close(); } catch (Throwable ths) { th.addSuppressed(ths);}
                    throw th;
                }
                cursor.close();
                if (marker != null) {
                    return marker;
                }
            }
        }
        catch (SQLiteException sqe) {

        }
        finally {
            // The transaction only wraps a read, so it is marked successful in every case,
            // including after a caught SQLiteException.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return new ArrayList(0);
    }

    public static void ensureTable() {
        if (!tableCreated) {
            // lat and lon are INTEGER columns, which matches the division by 1,000,000 in
            // loadMarkers.
            getDatabase().execSQL("CREATE TABLE IF NOT EXISTS markertable (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat INTEGER, lon INTEGER, type INTEGER, position INTEGER, wert REAL, datum INTEGER, trackid LONG)  ;");
            getDatabase().execSQL("CREATE INDEX IF NOT EXISTS markertable_index ON markertable(lat, lon);");
            tableCreated = true;
        }
    }

}
