/*
 * Installs demo data once, keyed on a demo.ver marker under the external app folder. It writes the
 * marker and copies three demo databases from assets into the private databases folder. It then
 * moves the first track's row, that track's markers and all vehicle rows into the external
 * databases. Finally it copies the non-database demo files into a folder named after the track.
 */
package com.valdatia.trackdrive.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.valdatia.commons.database.BekannteDB;
import com.valdatia.commons.main.system.Disk;
import com.valdatia.trackdrive.MarkerDBManager;
import com.valdatia.trackdrive.TDDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class CopyAssets
{

	AssetManager assetManager;

	Context context;
	final String APP_DIR;

	/**
	 * Appended to APP_DIR to give the app's private databases path.
	 */
	static final String DB_FOLDER = File.separator + "databases" + File.separator;

	public CopyAssets(Context context)
	{
		APP_DIR = context.getApplicationInfo().dataDir;

		assetManager = context.getAssets();

		this.context = context;
	}

	/**
	 * prüft ob assets zum kopieren sind und führt die kopieraktion aus
	 */
	public void check()
	{
		// The marker's presence alone decides the copy; deleting demo.ver makes the next check
		// copy again.
		if (shouldCopy())
			copyDemoAssets();
	}

	/**
	 * chekt nur ob demofiles kopiert werden müssen
	 */
	public static boolean shouldCopy()
	{
		File demov = new File(Environment.getExternalStorageDirectory() + Disk.getDir() + "demo.ver");
		return !demov.exists();
	}

	/**
	 * kopiert daten aus assets in die Verzeichnise
	 */
	private void copyDemoAssets()
	{

		File demov = new File(Environment.getExternalStorageDirectory() + Disk.getDir() + "demo.ver");
		if (!demov.exists())
		{
			TDDatabase.initcheck();
			MarkerDBManager.initcheck();
			BekannteDB.initcheck();
			try
			{
				// The marker is created before any copy, so a later failure does not trigger
				// another copy on the next check. A failed create is only logged, and the copy
				// continues anyway.
				demov.createNewFile();
			}
			catch (IOException e1)
			{
				// The log records whether the external folder exists, which separates a missing
				// folder from other create errors.
				boolean b = new File(Environment.getExternalStorageDirectory() + Disk.getDir()).exists();
				Log.e("test", "Error beim erschaffen von demo.ver (dir:" + b + ")", e1);
			}

			// copyFile deletes an existing target first, so these private demo databases are
			// always replaced.
			copyFile("demo/DriveDeck.db", new File(APP_DIR + DB_FOLDER + "DriveDeck.db")); //kopiere musterdb's
			copyFile("demo/TDMarker.db", new File(APP_DIR + DB_FOLDER + "TDMarker.db"));
			copyFile("demo/Fahrzeugdatenbank.db", new File(APP_DIR + DB_FOLDER + "Fahrzeugdatenbank.db"));

			//read filename
			SQLiteDatabase src_db = context.openOrCreateDatabase(APP_DIR + DB_FOLDER + "DriveDeck.db", 0, null);
			// Only the first TD_Tracks row is used; its filename and timestamp select the rows
			// moved below.
			Cursor c = src_db.query("TD_Tracks", null, null, null, null, null, null);
			ContentValues cv = null;
			if (c.moveToFirst())
				cv = TDDatabase.cursorRowToContentValues(c);
			c.close();
			src_db.close();

			if (cv != null){
				String TRACK_STRING = cv.getAsString("filename");
				long TIMESTAMP = cv.getAsLong("timestamp");

				//transfer db eintrag
				copyDBRows(APP_DIR + DB_FOLDER + "DriveDeck.db",Environment.getExternalStorageDirectory() + Disk.getDir() + "DriveDeck.db",
								"TD_Tracks", "filename", TRACK_STRING);
				// Markers are matched by trackid equal to the track's timestamp as a string.
				copyDBRows(APP_DIR + DB_FOLDER + "TDMarker.db", Environment.getExternalStorageDirectory() + Disk.getDir() + "TDMarker.db",
								"markertable", "trackid", Long.toString(TIMESTAMP));
				// A null column copies every BekannteFz row.
				copyDBRows(APP_DIR + DB_FOLDER + "Fahrzeugdatenbank.db", Environment.getExternalStorageDirectory() + Disk.getDir()
								+ "Fahrzeugdatenbank.db", "BekannteFz", null, null);

				//create dir (auf external)
				String[] list;
				try
				{
					list = assetManager.list("demo");
				}
				catch (IOException e)
				{
					// The rows are already copied at this point, but no track files are written.
					return;
				}

				new File(Environment.getExternalStorageDirectory() + Disk.getDir() + TRACK_STRING).mkdirs();

				for (String string : list)
				{
					// Skips the database assets already handled. For example, "x.png" goes to
					// <external><dir><track>/x.png.
					if (!string.endsWith("db"))
						copyFile("demo/" + string, new File(Environment.getExternalStorageDirectory() + Disk.getDir() + TRACK_STRING
										+ File.separator + string));
				}
			}
		}
	}

	/**
	 * Reads all matching rows into memory and closes the source before opening the destination, so
	 * only one database is open at a time.
	 */
	void copyDBRows(String pathsrc, String pathdst, String tablename, String where_clause, String where_arg)
	{
		SQLiteDatabase src_db = context.openOrCreateDatabase(pathsrc, 0, null);

		Cursor c;
		if (where_clause != null)
			c = src_db.query(tablename, null, where_clause + " = ?", new String[] { where_arg }, null, null, null);
		else
			c = src_db.query(tablename, null, null, null, null, null, null);

		ArrayList<ContentValues> list = null;
		if (c.moveToFirst())
		{
			list = new ArrayList<ContentValues>(c.getCount());
			do
			{
				ContentValues cv = TDDatabase.cursorRowToContentValues(c);
				list.add(cv);
			}
			while (c.moveToNext());
		}
		c.close();
		src_db.close();

		SQLiteDatabase db_real = context.openOrCreateDatabase(pathdst, 0, null);
		if (list != null)
		{
			for (ContentValues cv : list)
			{
				// Dropping both key columns lets the destination assign its own ids, avoiding
				// clashes with existing rows.
				cv.remove("_id");
				cv.remove("id");
				// CONFLICT_IGNORE skips any row that breaks a constraint instead of aborting the
				// remaining inserts.
				db_real.insertWithOnConflict(tablename, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}

		}
		db_real.close();
	}

	/**
	 * Replaces outputpath with the asset's bytes, creating parent folders as needed. It returns
	 * false after logging any exception.
	 */
	private boolean copyFile(String assetpath, File outputpath)
	{
		if (outputpath.exists())
			outputpath.delete();

		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = assetManager.open(assetpath);

			outputpath.getParentFile().mkdirs();
			outputpath.createNewFile();
			out = new FileOutputStream(outputpath);

			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			out.flush();
			out.close();

			return true;
		}
		catch (Exception ex)
		{
			Log.e("test", "Exception @ copyFile " + outputpath.toString(), ex);
			return false;
		}
		finally
		{
			// Both streams are closed here on every path, and close errors are ignored.
			if (out != null)
				try
				{
					out.close();
				}
				catch (IOException ex)
				{
				}
			if (in != null)
				try
				{
					in.close();
				}
				catch (IOException ex)
				{
				}
		}
	}
}
