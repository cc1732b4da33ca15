/*
 * Copies the current row of a Cursor into ContentValues keyed by column name, and keeps one lazily
 * opened SQLite handle on a file in the external storage directory. The other database classes
 * call the converter after moving a cursor onto a row.
 */
package app.vehicle.db;

import app.application.StorageUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public abstract class DriveDeckDatabase {

    /**
     * Each column is read with the getter that matches its stored SQLite type, so integers come
     * back as Long and reals as Double. Null and unrecognised types become an explicit null entry.
     * The cursor must already be on a row.
     */
    public static ContentValues cursorToValues(Cursor c) {
        ContentValues data = new ContentValues();

        String[] columnNames = c.getColumnNames();
        int length = columnNames.length;
        for (int i = 0; i < length; i++) {
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_BLOB:
                    data.put(columnNames[i], c.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    data.put(columnNames[i], c.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    data.put(columnNames[i], c.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    data.put(columnNames[i], c.getString(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                default:
                    data.putNull(columnNames[i]);
                    break;
            }
        }
        return data;
    }

    private static SQLiteDatabase database = null;

    public static SQLiteDatabase getDatabase() {
        // Reopens when the handle was never made or was closed elsewhere, and creates the file if
        // it is absent.
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getExternalDir(), "DriveDeck.db").getPath(), null);
        }
        return database;
    }
}
