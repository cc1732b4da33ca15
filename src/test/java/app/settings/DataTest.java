/*
 * Checks the engine database copied from the assets and its queries, then loads a saved vehicle
 * whose engine id pulls power and torque from that database. A second test reads and writes
 * preferences through the registry and compares them with the default shared preferences under
 * their key names.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.preference.PreferenceManager;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.car.CarObject;
import app.prefs.PrefRegistry;
import app.vehicle.db.EngineDatabase;
import app.vehicle.db.VehicleDatabase;

import com.valdatia.commons.database.FirmwareDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine database copied from the assets, the known-vehicle store and the preference store. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void engineDatabaseIsCopiedAndQueried() {
		// Copying the engine database comes first; the lookups below read the copied file.
		BaseApplication.createVehicleProfile(false);
		File f = FirmwareDownloader.forDatabase(BaseApplication.getAppContext()).findLocalFile();
		// The copy lands in the app's files directory, with the version in its name.
		assertEquals(new File(BaseApplication.getAppContext().getFilesDir(), "enginedb_0001.db"), f);
		assertEquals(1, FirmwareDownloader.forDatabase(BaseApplication.getAppContext()).getLocalVersion());

		Map<String, Integer> oems = EngineDatabase.getOemNames();
		// BMW has the maker id 1, which the queries below pass on.
		assertEquals(Integer.valueOf(1), oems.get("BMW"));
		assertEquals(Integer.valueOf(1), EngineDatabase.getModelsByOem(1, 1).get("3 Series"));
		ArrayList<ContentValues> engines = EngineDatabase.getEnginesByOem(1);
		// Two BMW engines; the first lists 184 Ps.
		assertEquals(2, engines.size());
		assertEquals(Integer.valueOf(184), engines.get(0).getAsInteger("Ps"));
		assertEquals(1, EngineDatabase.countOemByFuel(1)[1]);

		// A known vehicle with an engine id takes its data from the engine database.
		VehicleDatabase.saveVehicle("WBA0000TEST", 1, 103, 1, "Test car", 1, 2998);
		// The vehicle store is a file in external storage, not in the app's files directory.
		assertTrue(new File(StorageUtils.getExternalDir(), "Fahrzeugdatenbank.db").exists());
		CarObject car = VehicleDatabase.loadVehicle("WBA0000TEST", BaseApplication.getAppContext());
		// Engine 103 supplies 340 and 500, which the saved row does not contain.
		assertEquals(340, car.getPower());
		assertEquals(500, car.getTorque());
		// Both databases are closed so that no open handle carries over to the next test.
		VehicleDatabase.getDatabase().close();
		EngineDatabase.close();
	}

	@Test
	public void preferenceIsReadAndWrittenThroughItsName() {
		// The application sets the BMW flag at its start.
		assertTrue(PrefRegistry.GeneralPrefs.bmwEnabled.getValue());
		// The flag is stored under the key "bmw" in the default shared preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext()).getBoolean("bmw", false));

		assertEquals(0, PrefRegistry.DdPrefs.archivPosition.getValue());
		PrefRegistry.DdPrefs.archivPosition.setValue(5);
		// Writing through the registry lands under the key "DD_Archiv_Position".
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext()).getInt("DD_Archiv_Position", 0));

		PrefRegistry.ClickPrefs.clicked.setValue("x");
		PrefRegistry.ClickPrefs.reset();
		// reset returns the value to its default.
		assertTrue(PrefRegistry.ClickPrefs.clicked.isDefault());
	}
}
