/*
 * Opens the DriveDeck.db SQLite file under external storage on demand and turns the current cursor
 * row into ContentValues; BekannteDB and DBHelp use the converter to read whole rows by column
 * name.
 */
package com.valdatia.commons.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valdatia.commons.main.system.Disk;

import java.io.File;

public abstract class DBManager {

	/**
	 * Single shared connection for subclasses; getDB reopens it after closeDB.
	 */
	private static SQLiteDatabase db = null;

	/**
	 * Schliesst die Datenbank. Nur verwenden wenn das Ganze beendet wird!
	 */
	public static void closeDB() {
		if (db != null && db.isOpen())
			db.close();
	}

	private static final String DB_NAME = "DriveDeck.db";

	protected static SQLiteDatabase getDB() {
		if (db == null || (!db.isOpen()))
			db = SQLiteDatabase.openOrCreateDatabase(
					new File(Environment.getExternalStorageDirectory()
							+ Disk.getDir(), DB_NAME), null);
		return db;
	}

	/**
	 * The cursor must already be on a row; it is neither moved nor closed here. Integers are
	 * stored as Long and floats as Double, and getAsInteger or getAsFloat convert them on read.
	 * Unknown types fall through to putNull.
	 */
	public static final ContentValues cursorRowToContentValues(Cursor cursor) {
		ContentValues values = new ContentValues();
		String[] columns = cursor.getColumnNames();
		final int length = columns.length;

		for (int i = 0; i < length; i++) {
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_STRING:
				values.put(columns[i], cursor.getString(i));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				values.put(columns[i], cursor.getLong(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				values.put(columns[i], cursor.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				values.put(columns[i], cursor.getBlob(i));
				break;
			default:
			case Cursor.FIELD_TYPE_NULL:
				values.putNull(columns[i]);
				break;
			}
		}
		return values;
	}
}
