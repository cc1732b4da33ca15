/*
 * Keeps the app's own record of known vehicles, keyed by a VIN string, in a SQLite file under the
 * external storage directory. Each time getDatabase opens the file, it creates the BekannteFz and
 * Gaenge tables if needed and adds columns that older files lack, so other methods reach the
 * tables only through it. saveVehicle and saveGearRatios update the row for a VIN or insert one.
 * loadVehicle reads a BekannteFz row back, merges engine specs from EngineDatabase when a motor id
 * is stored, and applies any saved gear ratios before building the CarObject.
 */
package app.vehicle.db;

import app.application.StorageUtils;
import app.car.CarObject;
import app.car.GearRatios;
import app.prefs.PrefRegistry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public abstract class VehicleDatabase {

    /** Neue Datenbank verwalten **/

    public static final String[] gearColumns = new String[]{"eins", "zwei", "drei", "vier", "fuenf", "sechs", "sieben", "acht", "neun"};

    private static final String gearTableSql = "CREATE TABLE IF NOT EXISTS Gaenge " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "VIN SMALLINT, " +
            gearColumns[0] + " REAL, " +
            gearColumns[1] + " REAL, " +
            gearColumns[2] + " REAL, " +
            gearColumns[3] + " REAL, " +
            gearColumns[4] + " REAL, " +
            gearColumns[5] + " REAL, " +
            gearColumns[6] + " REAL, " +
            gearColumns[7] + " REAL, " +
            gearColumns[8] + " REAL)";

    private static SQLiteDatabase database = null;

    /**
     * Probes for the column by querying it. Android throws SQLException for a missing column, and
     * only then is ALTER TABLE run. type is appended directly after the name, so it must start
     * with a space. Any failure of the ALTER is ignored.
     */
    private static void addColumnIfMissing(SQLiteDatabase db, String column, String type) {
        try {
            db.query("BekannteFz", new String[]{column}, null, null, null, null, null).close();
        } catch (SQLException e) {
            try {
                db.execSQL("ALTER TABLE BekannteFz ADD COLUMN " + column + type);
            } catch (SQLException ignored) {
            }
        }
    }

    /**
     * Null, from an absent column, SQL NULL or an unconvertible value, becomes -1, the same marker
     * saveGearRatios writes for unused gears.
     */
    private static float getFloatOrDefault(ContentValues v, String key) {
        Float f = v.getAsFloat(key);
        return f != null ? f : -1f;
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getExternalDir(), "Fahrzeugdatenbank.db").getPath(), null);

            // Tabelle erstellen
            database.execSQL("CREATE TABLE IF NOT EXISTS BekannteFz " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "VIN INTEGER, " +
                    "OEM_ID_E INTEGER, " +
                    "MotorID INTEGER, " +
                    "getriebe INTEGER, " +
                    "fahrzeugname TEXT, " +
                    "benzin INTEGER, " +
                    "benzinkorrektur REAL, " +
                    "hubraum REAL, " +
                    "pids1 INTEGER, " +
                    "pids2 INTEGER, " +
                    "pids3 INTEGER)");

            // Neue Spalten hinzufügen (Migration)
            String[] newColumns = new String[]{"benzinkorrektur REAL", "hubraum REAL", "pids1 INTEGER", "pids2 INTEGER", "pids3 INTEGER"};
            // Splits each entry into name and remainder; for example, "hubraum REAL" gives
            // "hubraum" and " REAL", keeping the leading space that addColumnIfMissing needs.
            for (String col : newColumns) {
                String colName = col.split(" ")[0];
                addColumnIfMissing(database, colName, col.substring(colName.length()));
            }

            database.execSQL(gearTableSql);
        }
        return database;
    }

    /** Gangdaten suchen **/

    public static float[] getGearRatios(String VIN) {
        // Uses only the first matching Gaenge row and returns null when there is none. Otherwise
        // it returns nine values, with null columns read as -1.
        Cursor cursor = getDatabase().query("Gaenge", null, "VIN = ?", new String[]{VIN}, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        ContentValues data = DriveDeckDatabase.cursorToValues(cursor);
        cursor.close();

        float[] ratios = new float[9];
        for (int i = 0; i < ratios.length; i++) {
            ratios[i] = getFloatOrDefault(data, gearColumns[i]);
        }
        return ratios;
    }

    /** Fahrzeugverwaltung **/

    public static void ensureDatabaseOpen() {
        // Opens the handle only if it was never assigned; a handle that was later closed is
        // reopened by the next getDatabase call.
        if (database == null) {
            database = getDatabase();
        }
    }

    public static boolean hasVehicle(String VIN) {
        // A null VIN returns false without touching the database. Otherwise the result is true
        // when at least one BekannteFz row has that VIN.
        if (VIN == null) return false;

        Cursor cursor = getDatabase().query("BekannteFz", new String[]{"VIN"}, "VIN = ?", new String[]{VIN}, null, null, null);
        cursor.moveToFirst();

        int count = cursor.getCount();
        cursor.close();

        return count > 0;
    }

    /**
     * Returns the car from buildEmulated when no row matches. Otherwise null MotorID, OEM_ID_E and
     * getriebe fall back to 0, so engine specs are merged only for a positive MotorID.
     */
    public static CarObject loadVehicle(String VIN, Context context) {
        Cursor cursor = getDatabase().query("BekannteFz", null, "VIN = ?", new String[]{VIN}, null, null, null);
        cursor.moveToFirst();

        CarObject.Builder b = new CarObject.Builder();

        // Prüfen ob Fahrzeug vorhanden ist
        if (cursor.getCount() == 0) {
            cursor.close();
            return b.buildEmulated();
        }

        ContentValues data = DriveDeckDatabase.cursorToValues(cursor);
        cursor.close();

        b.setName(VIN);
        if (data.getAsString("fahrzeugname") != null) {
            b.setDisplayName(data.getAsString("fahrzeugname"));
        }
        if (data.getAsInteger("hubraum") != null) {
            b.setDisplacement(data.getAsInteger("hubraum"));
        }
        if (data.getAsInteger("benzin") != null) {
            b.setFuelType(data.getAsInteger("benzin"));
        }

        int MotorID = 0;
        if (data.getAsInteger("MotorID") != null) {
            MotorID = data.getAsInteger("MotorID");
        }
        b.setMotorId(MotorID);
        if (data.getAsInteger("OEM_ID_E") != null) {
            b.setYear(data.getAsInteger("OEM_ID_E"));
        } else {
            b.setYear(0);
        }

        int getriebe = 0;
        if (data.getAsInteger("getriebe") != null) {
            getriebe = data.getAsInteger("getriebe");
        }

        if (MotorID > 0) {
            EngineDatabase.applyEngineSpecs(MotorID, getriebe, b);
            b.setVariant(CarObject.Variant.PRO);
        }

        // This runs after the PRO assignment, so an enabled ELM preference overrides PRO.
        if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
            b.setVariant(CarObject.Variant.ELM);
        }

        // Saved ratios replace any set by applyEngineSpecs. A getriebe of 1 passes false as the
        // second GearRatios argument and any other value passes true; the third argument is always
        // true here.
        float[] ratios = getGearRatios(VIN);
        if (ratios != null) {
            if (getriebe == 1) {
                b.setGearRatios(new GearRatios(ratios, false, true));
            } else {
                b.setGearRatios(new GearRatios(ratios, true, true));
            }
        }

        CarObject carObject = b.build();
        // The fuel correction is set on the built object, not the builder, and only when a value
        // is stored.
        if (data.getAsFloat("benzinkorrektur") != null) {
            carObject.setScale(data.getAsFloat("benzinkorrektur"));
        }

        return carObject;
    }

    /**
     * Only updates: if no BekannteFz row has this VIN, nothing is inserted and the correction is
     * not kept.
     */
    public static void updateFuelCorrection(String VIN, float scale) {
        ContentValues values = new ContentValues();
        values.put("VIN", VIN);
        values.put("benzinkorrektur", scale);
        getDatabase().update("BekannteFz", values, "VIN = ?", new String[]{VIN});
    }

    /**
     * Stores 1000 divided by each input; for example, 250 becomes 4.0. Slots beyond the array
     * length get -1, and inputs past nine are ignored. The row for the VIN is updated, or inserted
     * if none matched, and a failed insert throws SQLException.
     */
    public static void saveGearRatios(String VIN, float[] ratios) {
        ContentValues values = new ContentValues();
        values.put("VIN", VIN);

        for (int i = 0; i < 9; i++) {
            if (i < ratios.length) {
                float ratio = 1000f / ratios[i];
                values.put(gearColumns[i], ratio);
            } else {
                values.put(gearColumns[i], -1f);
            }
        }

        int updated = getDatabase().update("Gaenge", values, "VIN = ?", new String[]{VIN});
        if (updated < 1) {
            long id = getDatabase().insert("Gaenge", null, values);
            if (id == -1L) throw new SQLException("Error insert/updating Gaenge");
        }
    }

    public static void saveVehicle(String VIN, int OEM_ID, int MotorID, int getriebe, String fahrzeugname, int benzin, int hubraum) {
        ContentValues values = new ContentValues();
        // An empty VIN is stored as "fz1", and a null VIN throws NullPointerException here.
        if (VIN.equals("")) VIN = "fz1";

        values.put("VIN", VIN);
        // A negative OEM_ID leaves OEM_ID_E out of the values. An update then keeps the old value,
        // and an insert leaves it null.
        if (OEM_ID >= 0) values.put("OEM_ID_E", OEM_ID);
        values.put("MotorID", MotorID);
        values.put("getriebe", getriebe);
        values.put("fahrzeugname", fahrzeugname);
        values.put("benzin", benzin);
        values.put("hubraum", hubraum);

        int updated = getDatabase().update("BekannteFz", values, "VIN = ?", new String[]{VIN});
        if (updated < 1) {
            long id = getDatabase().insert("BekannteFz", null, values);
            if (id == -1L) throw new SQLException("Error insert/updating BekanntesFz");
        }
    }
}
