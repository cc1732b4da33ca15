/*
 * Reads vehicle reference data from a database file that FirmwareDownloader finds locally; the
 * file is opened read-write and never created. Every query goes through openDatabase, which lazily
 * reopens the shared static handle, so after close the next query opens it again. OEM rows list
 * makers and models by fuel type and carry engine ids in numbered column positions. Motoren rows
 * supply engine specs, gear ratios and the D/P/CID values that go into a PidBuffer, and cmp rows
 * hold a correction matrix. Rows become ContentValues through DriveDeckDatabase.cursorToValues, or
 * are read column by column into a CarObject.Builder.
 */
package app.vehicle.db;

import app.application.BaseApplication;
import app.car.CarObject;
import app.car.GearRatios;
import app.car.PidBuffer;
import com.valdatia.commons.database.FirmwareDownloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Queries against the engine/OEM database file located through FirmwareDownloader. The file is
 * opened, never created.
 */
public abstract class EngineDatabase {

    private final static String databasesPath = File.separator + "databases" + File.separator;
    private static SQLiteDatabase database = null;

    public static void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Runs the same count query twice, first with Kraftstoff 1 and then with 2, and stores the
     * results at index 0 and index 1. A count query returns one row, so the zero branches only
     * cover an empty cursor.
     */
    public static int[] countOemByFuel(int OEM_ID) {
        int[] counts = new int[2];

        Cursor c = openDatabase().rawQuery("select count(*) from OEM where OEM_ID = ? AND Kraftstoff = ?",
                new String[]{String.valueOf(OEM_ID), String.valueOf(1)});

        if (c.moveToFirst()) {
            counts[0] = c.getInt(0);
        } else {
            counts[0] = 0;
        }
        c.close();

        c = openDatabase().rawQuery("select count(*) from OEM where OEM_ID = ? AND Kraftstoff = ?",
                new String[]{String.valueOf(OEM_ID), String.valueOf(2)});

        if (c.moveToFirst()) {
            counts[1] = c.getInt(0);
        } else {
            counts[1] = 0;
        }
        c.close();

        return counts;
    }

    /**
     * Fills an 11×8 matrix row by row from columns a1 to a88 of the cmp row whose ID matches. For
     * example, a[1][0] comes from a9 and a[10][7] from a88. If no row matches, the matrix stays
     * all zeros.
     */
    public static int[][] loadCorrectionMatrix(int ID_E) {
        int[][] a = new int[11][8];

        Cursor c = openDatabase().query("cmp", null,
                "ID = ?", new String[]{String.valueOf(ID_E)}, null, null, null);

        int index = 1;
        if (c.moveToFirst()) {
            ContentValues data = DriveDeckDatabase.cursorToValues(c);

            for (int i = 0; i < 11; i++) {
                for (int x = 0; x < 8; x++) {
                    a[i][x] = data.getAsInteger("a" + Integer.toString(index));
                    index++;
                }
            }
        }
        c.close();
        return a;
    }

    /**
     * Throws IllegalArgumentException when no local file is found, so every public query fails
     * this way until the file exists.
     */
    private static SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            File fzdb = FirmwareDownloader.forDatabase(BaseApplication.getAppContext()).findLocalFile();
            if (fzdb == null)
                throw new IllegalArgumentException("No fzdb file present!");
            database = SQLiteDatabase.openDatabase(fzdb.getPath(), null, 0);
        }
        return database;
    }

    /**
     * Reads distinct (OEM, OEM_ID) pairs sorted by OEM, and the LinkedHashMap keeps that order.
     * Rows with a null name or an id of 0 or less are dropped. A name that appears again with
     * another id replaces the earlier id but keeps its first position.
     */
    public static LinkedHashMap getOemNames() {
        Cursor cursor = openDatabase().query(true, "OEM", new String[]{"OEM", "OEM_ID"},
                null, null, null, null, "OEM", null);

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return map;
        }

        int indexOem = cursor.getColumnIndexOrThrow("OEM");
        int indexId = cursor.getColumnIndexOrThrow("OEM_ID");

        do {
            String modell = cursor.getString(indexOem);
            int id = cursor.getInt(indexId);
            if (modell != null && id > 0) map.put(modell, id);
        } while (cursor.moveToNext());

        cursor.close();
        return map;
    }

    /**
     * Returns an empty PidBuffer when no Motoren row has this id. Otherwise D1..D15 fill the
     * current array, P1..P15 fill the pending array, and CID sets the mode.
     */
    public static PidBuffer loadEngine(int engineId) {
        PidBuffer mereOnboardData = new PidBuffer();
        Cursor cursor = openDatabase().query("Motoren", null, "ID = ?",
                new String[]{String.valueOf(engineId)}, null, null, null);

        if (cursor.moveToFirst()) {
            ContentValues data = DriveDeckDatabase.cursorToValues(cursor);

            int[] current = new int[15];
            int[] pending = new int[15];
            for (int i = 0; i < 15; i++) {
                current[i] = data.getAsInteger("D" + (i + 1));
                pending[i] = data.getAsInteger("P" + (i + 1));
            }
            mereOnboardData.setMode(data.getAsInteger("CID"));
            mereOnboardData.setCurrent(current);
            mereOnboardData.setPending(pending);
        }
        cursor.close();
        return mereOnboardData;
    }

    /**
     * Uses the same filtering and duplicate rules as getOemNames, but keys the map by Modell and
     * keeps only rows for one OEM_ID and one Kraftstoff value, sorted by Modell.
     */
    public static LinkedHashMap getModelsByOem(int oemId, int fuelType) {
        Cursor cursor = openDatabase().query("OEM", new String[]{"Modell", "ID"},
                "OEM_ID = ? AND Kraftstoff = ?",
                new String[]{String.valueOf(oemId), String.valueOf(fuelType)}, null, null, "Modell", null);

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return map;
        }

        int indexModell = cursor.getColumnIndexOrThrow("Modell");
        int indexId = cursor.getColumnIndexOrThrow("ID");

        do {
            String modell = cursor.getString(indexModell);
            int id = cursor.getInt(indexId);
            if (modell != null && id > 0) map.put(modell, id);
        } while (cursor.moveToNext());

        cursor.close();
        return map;
    }

    /**
     * Looks up the single OEM row whose ID column equals the argument and returns null when there
     * is none. Otherwise it reads column positions 4 through 98 as Motoren ids.
     */
    public static ArrayList getEnginesByOem(int oemId) {
        Cursor cursor = openDatabase().query("OEM", null, "ID = ?",
                new String[]{String.valueOf(oemId)}, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        ArrayList<ContentValues> engines = new ArrayList<>();

        // Skips column position 14 and stops at the first value of -1. An id with no Motoren row
        // is passed over, so the list can be shorter than the number of ids read.
        for (int j = 4; j < 99; j++) {
            if (j == 14) continue; // Spalte 14 überspringen

            int motorId = cursor.getInt(j);
            if (motorId == -1) break; // Ende erreicht

            Cursor motorCursor = openDatabase().query("Motoren", null, "ID = ?",
                    new String[]{String.valueOf(motorId)}, null, null, null);

            if (!motorCursor.moveToFirst()) {
                motorCursor.close();
                continue;
            }

            ContentValues motorData = DriveDeckDatabase.cursorToValues(motorCursor);
            motorCursor.close();
            engines.add(motorData);
        }

        cursor.close();

        // Sorts ascending by Ps; for example, 75, 150 and 110 come out as 75, 110, 150. The sort
        // is stable, so equal Ps values keep their scan order.
        Collections.sort(engines, new Comparator<ContentValues>() {
            public int compareByPs(ContentValues o1, ContentValues o2) {
                return o1.getAsInteger("Ps").compareTo(o2.getAsInteger("Ps"));
            }

            @Override
            public int compare(ContentValues o1, ContentValues o2) {
                return compareByPs(o1, o2);
            }
        });

        return engines;
    }

    /**
     * Copies Motoren columns into the builder by column name and sets nothing when the id has no
     * row. When getriebe is 1, nine ratios come from A1..A9 and the second GearRatios argument is
     * false. Any other value reads eight ratios from M1..M8 with that argument true.
     */
    public static void applyEngineSpecs(int engineId, int getriebe, CarObject.Builder builder) {
        Cursor cursor = openDatabase().query("Motoren", null, "ID = ?",
                new String[]{String.valueOf(engineId)}, null, null, null);

        if (cursor.moveToFirst()) {
            builder.setPower(cursor.getInt(cursor.getColumnIndex("Ps")));
            builder.setTorque(cursor.getInt(cursor.getColumnIndex("Nm")));
            builder.setPeakRpm(cursor.getInt(cursor.getColumnIndex("PsRpm")));
            builder.setDisplacement(cursor.getInt(cursor.getColumnIndex("Hubraum")));
            builder.setEngineCode(cursor.getString(cursor.getColumnIndex("Zylinder")));
            builder.setRegistration(cursor.getString(cursor.getColumnIndex("Gemisch")));
            builder.setVin(cursor.getString(cursor.getColumnIndex("Aufladung")));
            builder.setYear(cursor.getInt(cursor.getColumnIndex("OEM_ID")));

            if (getriebe == 1) {
                float[] a = new float[9];
                for (int x = 0; x < 9; x++) {
                    a[x] = cursor.getFloat(cursor.getColumnIndex("A" + Integer.toString(x + 1)));
                }
                builder.setGearRatios(new GearRatios(a, false, false));
            } else {
                float[] a = new float[8];
                for (int x = 0; x < 8; x++) {
                    a[x] = cursor.getFloat(cursor.getColumnIndex("M" + Integer.toString(x + 1)));
                }
                builder.setGearRatios(new GearRatios(a, true, false));
            }
        }
        cursor.close();
    }
}
