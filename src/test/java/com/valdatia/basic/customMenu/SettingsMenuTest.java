/*
 * Drives the settings menu end to end under Robolectric. Each test opens the settings screen
 * through the main menu's menu button, taps a row by its title, and builds the activity that row
 * started from the recorded intent. Robolectric only records started activities, so every next
 * screen is built by hand from the intent that getNextStartedActivity returns. Where a row talks
 * to the network, a local activation or database server is started first. Afterwards the shared
 * preferences, the vehicle database or the files directory are read to check what the screen
 * stored.
 */
package com.valdatia.basic.customMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.obd.Ids;
import app.prefs.PrefRegistry;
import app.ui.ViewIds;
import app.vehicle.db.VehicleDatabase;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.bmw.BMWMainMenu;
import com.valdatia.bmw.R;
import com.valdatia.commons.database.FirmwareDownloader;
import com.valdatia.commons.database.UpdateFzInfoActivity;
import com.valdatia.commons.diagnose.Diagnose;
import com.valdatia.commons.exGPS.ExGPSSelection;
import com.valdatia.commons.hud.HUDSettingsActivity;
import com.valdatia.commons.prefs.activities.SpritEingabe;
import com.valdatia.commons.prefs.activities.bkorr.BenzinKorrektur;
import com.valdatia.ddbase.HauptMenuInfo;
import com.valdatia.ddbase.InfoActivity;
import com.valdatia.ddbase.aktivierung.AktivierungActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ActivationServer;
import standin.DatabaseServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    /**
     * The Robolectric application of the current test, used for strings, preferences and
     * directories.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any screen is built, because the menus and formatters read the state it
        // sets up.
        StartupApplication.initialize(app);
        // initialize runs once a process: a units profile on this test's preferences.
        BaseApplication.createVehicleProfile(false);
    }

    /** Presses the main menu's menu button and opens the settings screen that it starts. */
    static CustomMenuActivity openSettingsFromMainMenu(int expectedXml) {
        BMWMainMenu mainMenu = Robolectric.buildActivity(BMWMainMenu.class).setup().get();
        mainMenu.findViewById(Ids.menu_button).performClick();
        // The click only records the intent, so it is fetched here and checked before anything is
        // built.
        Intent started = shadowOf(mainMenu).getNextStartedActivity();
        assertEquals(CustomMenuActivity.class.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing prefXml extra fails this check instead of
        // passing silently.
        assertEquals(expectedXml, started.getIntExtra("prefXml", 0));
        // setup() takes the screen through create, start and resume, so its preference list is
        // loaded when this method returns.
        return Robolectric.buildActivity(CustomMenuActivity.class, started).setup().get();
    }

    /** Taps the menu row titled title and returns the screen it started (null if none). */
    static Intent tap(CustomMenuActivity menu, String title) {
        // Lets queued work on the main looper finish so the preference screen holds its rows
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = menu.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (title.equals(String.valueOf(screen.getPreference(i).getTitle()))) {
                // Clicks list position i, so this works only while each list position matches the
                // preference index, with no header rows in front.
                menu.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // A row that starts nothing yields null here. A title that matches no row throws
                // instead.
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** The row view of the item with that key, as the menu's list shows it. */
    static View row(CustomMenuActivity menu, String key) {
        // Builds a fresh row view bound to the preference, rather than searching the list's
        // children, which may not be laid out yet.
        return menu.findPreference(key).getView(null, menu.getListView());
    }

    /** The text of the newest toast (the app's toasts carry their own view). */
    static String lastToast() {
        // Looks up the text view by id inside the toast's own view, so it fails if the newest
        // toast was built without that layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.simpleToastText)).getText().toString();
    }

    /** The button of the screen's button bar that shows text. */
    static Button barButton(Activity screen, String text) {
        // Only Button children are compared, and the first one whose text matches is returned.
        ViewGroup bar = screen.findViewById(Ids.button_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof Button && text.equals(((Button) bar.getChildAt(i)).getText().toString()))
                return (Button) bar.getChildAt(i);
        throw new AssertionError("no button " + text);
    }

    @Test
    public void unitChoicesInTheSettingsReachTheFormattingAndTheFuelPriceScreen() {
        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options);
        // The test locale is English, so speeds start in mph.
        assertEquals("62", BaseApplication.getVehicleProfile().speed.formatValue(100f));
        // The first checkbox in the speed row stores value 1. The next check shows the profile
        // picks this up without being rebuilt.
        row(menu, "pref_Geschwindigkeit").findViewById(Ids.checkbox1).performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_Geschwindigkeit", -1));
        assertEquals("100", BaseApplication.getVehicleProfile().speed.formatValue(100f));
        // The second checkbox in the pressure row switches the pressure unit name to psi.
        row(menu, "pref_druck").findViewById(Ids.checkbox2).performClick();
        assertEquals("psi", BaseApplication.getVehicleProfile().pressure.getUnitName());

        // Consumption in mpg: the fuel price is then entered per (US) gallon and stored per litre.
        row(menu, "pref_Verbrauch_Benzin").findViewById(Ids.checkbox3).performClick();
        // The mpg choice above decides how the fuel price screen labels and converts its input.
        Intent started = tap(menu, app.getString(R.string.settings_fuel_price));
        assertEquals(SpritEingabe.class.getName(), started.getComponent().getClassName());
        SpritEingabe input = Robolectric.buildActivity(SpritEingabe.class, started).setup().get();
        assertTrue(((TextView) input.findViewById(Ids.fuelTitle)).getText().toString().endsWith(app.getString(R.string.gallon)));
        // Sets the wheels to 0, 0 and 3 for hundreds, tens and ones, 79 for the decimals, and
        // currency item 2, which enters a price of 3.79 per gallon.
        int[] digits = {0, 0, 3, 79, 2};
        int[] wheels = {Ids.wheelHundreds, Ids.wheelTens, Ids.wheelOnes, Ids.wheelDecimals, Ids.wheelCurrency};
        for (int i = 0; i < wheels.length; i++) ((WheelView) input.findViewById(wheels[i])).setCurrentItem(digits[i]);
        // Pressing OK stores the price and the currency and closes the screen.
        input.findViewById(Ids.okButton).performClick();

        // Converted to litres: 3.79 / 3.785411784 ≈ 1.0012 per litre, checked to four places.
        assertEquals(3.79 / 3.785411784, PrefRegistry.GeneralPrefs.fuelCost.getValue(), 1e-4);
        assertEquals(2, (int) PrefRegistry.GeneralPrefs.currencyId.getValue());
        assertTrue(input.isFinishing());

        // a stored price just below the next unit shows rounded up: 1.999 per gallon is 2.00
        PrefRegistry.GeneralPrefs.fuelCost.setValue((float) (1.999 / 3.785411784));
        // A new screen built from the same intent reads the stored price. 1.999 per gallon lands
        // on 2 in the ones wheel and 0 in the decimals.
        input = Robolectric.buildActivity(SpritEingabe.class, started).setup().get();
        assertEquals(2, ((WheelView) input.findViewById(Ids.wheelOnes)).getCurrentItem());
        assertEquals(0, ((WheelView) input.findViewById(Ids.wheelDecimals)).getCurrentItem());
    }

    @Test
    public void hudInfoAndMailRowsOpenTheirScreens() {
        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options);
        Intent hud = tap(menu, app.getString(R.string.settings_hud));
        assertEquals(HUDSettingsActivity.class.getName(), hud.getComponent().getClassName());
        // A non-null result shows the manifest declares an activity that can handle the HUD
        // intent.
        assertNotNull(app.getPackageManager().resolveActivity(hud, 0));

        Intent appInfo = tap(menu, app.getString(R.string.settings_app_info));
        HauptMenuInfo appInfoScreen = Robolectric.buildActivity(HauptMenuInfo.class, appInfo).setup().get();
        String shown = ((TextView) appInfoScreen.findViewById(R.id.infoText)).getText().toString();
        // The app info text has to name the local database version exactly as FirmwareDownloader
        // reports it.
        assertTrue(shown, shown.contains("FzDB: " + FirmwareDownloader.forDatabase(app).getLocalVersion()));

        Intent info = tap(menu, app.getString(R.string.settings_help));
        InfoActivity infoScreen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals(app.getString(R.string.settings_help_text),
                ((TextView) infoScreen.findViewById(R.id.infoText)).getText().toString());

        // The mail row wraps a SENDTO intent in a chooser. The inner intent carries the support
        // address as a mailto URI and the subject as an extra.
        Intent mail = tap(menu, app.getString(R.string.settings_mail));
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:" + app.getString(R.string.supportEmail), send.getDataString());
        assertEquals(app.getString(R.string.settings_mail_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void newKeyRowOpensTheActivationForANewKey_andAnEmptyKeyIsRefused() throws Exception {
        // The received list is static and may still hold requests from earlier tests, so it is
        // cleared before the tap.
        ActivationServer.start();
        ActivationServer.received.clear();
        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options);
        Intent started = tap(menu, app.getString(R.string.settings_new_key));
        // This extra opens the activation screen for entering a new key rather than for a first
        // activation.
        assertTrue(started.getBooleanExtra("neuenkeyeingeben", false));

        AktivierungActivity activation = Robolectric.buildActivity(AktivierungActivity.class, started).setup().get();
        // The skip button is hidden in this mode, so a user entering a new key cannot bypass the
        // check.
        assertEquals(View.GONE, activation.findViewById(R.id.skip_button).getVisibility());
        // The key field is left empty, so OK is pressed with no key.
        activation.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.invalid_key), lastToast());
        // The empty key is refused locally: no request reaches the server, and the screen stays
        // open.
        assertTrue(ActivationServer.received.isEmpty());
        assertFalse(activation.isFinishing());
    }

    @Test
    public void externalGpsRowListsTheBondedDevices_andTheTappedOneIsStored() {
        // Bonded device names are read only with BLUETOOTH_CONNECT granted, so it is granted
        // before the adapter is set up.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice gps = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(gps).setName("GPS mouse");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(gps)));

        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options);
        Intent started = tap(menu, app.getString(R.string.settings_ex_gps));
        ExGPSSelection selection = Robolectric.buildActivity(ExGPSSelection.class, started).setup().get();
        ListView list = selection.findViewById(Ids.deviceList);
        // The first list row is built through the adapter and shows the device as its name
        // followed by its address in brackets.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("GPS mouse [00:11:22:33:44:55]", row.getText().toString());

        // Tapping the row stores only the address, not the name, in the exGps preference.
        list.performItemClick(row, 0, 0);
        assertEquals("00:11:22:33:44:55", PrefRegistry.GeneralPrefs.exGps.getValue());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void databaseUpdateRowInstallsTheDatabaseAndFirmwareFromTheServer() throws Exception {
        File served = new File(app.getCacheDir(), "server");
        served.mkdirs();
        // One database file and three firmware files, all served from one folder. Each holds text
        // naming the file, so a mix-up between files shows in the comparison below.
        String[] names = {"enginedb_9999.db", "drivedeck_and0107.dat", "drivedeck_ios0107.dat", "drivedeck_cyp0107.dat"};
        for (String name : names)
            Files.write(new File(served, name).toPath(), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        DatabaseServer.start(served);

        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options);
        Intent started = tap(menu, app.getString(R.string.settings_db_update));
        UpdateFzInfoActivity update = Robolectric.buildActivity(UpdateFzInfoActivity.class, started).setup().get();
        ViewGroup bar = update.findViewById(Ids.button_bar);
        // The start button is expected as the last child of the bar. Its label is checked before
        // it is clicked.
        Button start = (Button) bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(app.getString(R.string.startUpdate), start.getText().toString());
        start.performClick();

        // Polls for up to 200 × 20 ms, about four seconds. Each round runs the main looper, so
        // results posted from the download work are handled.
        for (int i = 0; i < 200 && !update.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(update.isFinishing());
        assertEquals(app.getString(R.string.updateSuccessful), lastToast());
        // Every served file must arrive byte for byte under the same name in the app's files
        // directory.
        for (String name : names) {
            File installed = new File(app.getFilesDir(), name);
            assertEquals(name, "content of " + name, new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        }
        // The local version reported afterwards matches the number in the served database file's
        // name.
        assertEquals(9999, FirmwareDownloader.forDatabase(app).getLocalVersion());
    }

    @Test
    public void fuelCorrectionRowSetsTheCorrectionOfTheCurrentCar() {
        String vin = "WBA00000000000001";
        VehicleDatabase.saveVehicle(vin, 1, 0, 0, "Test car", 1, 2000);
        // The correction screen works on the current car, so the saved car is loaded and set as
        // the current page first.
        BaseApplication.getBluetoothManager().setCurrentPage(VehicleDatabase.loadVehicle(vin, app));

        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options);
        Intent started = tap(menu, app.getString(R.string.settings_fuel_correction));
        BenzinKorrektur correction = Robolectric.buildActivity(BenzinKorrektur.class, started).setup().get();
        WheelView wheel = correction.findViewById(Ids.correctionWheel);
        // The wheel stays hidden until Adjust is pressed.
        assertEquals(View.GONE, wheel.getVisibility());
        barButton(correction, app.getString(R.string.adjust)).performClick();
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // Index 60 is the wheel position that the checks below expect to give a correction of
        // 1.10.
        wheel.setCurrentItem(60);
        barButton(correction, app.getString(R.string.done)).performClick();

        assertTrue(correction.isFinishing());
        // The correction is checked on the car held in memory and again on a fresh load from the
        // database, so both are updated.
        assertEquals(1.10f, BaseApplication.getBluetoothManager().getCurrentPage().getFuelCorrection(), 1e-4);
        assertEquals(1.10f, VehicleDatabase.loadVehicle(vin, app).getFuelCorrection(), 1e-4);
    }

    @Test
    public void diagnoseRunsATimedTestAndMailsItsLog() throws Exception {
        // The diagnose row appears only in the diag settings XML, which is opened next.
        PrefRegistry.GeneralPrefs.diagnose.setValue(true);
        CustomMenuActivity menu = openSettingsFromMainMenu(R.xml.global_options_diag);
        Intent started = tap(menu, app.getString(R.string.settings_diagnose));
        Diagnose diagnose = Robolectric.buildActivity(Diagnose.class, started).setup().get();
        diagnose.findViewById(Ids.testButton1).performClick();
        // Nothing is started right after the click, because the test runs for a while before it
        // mails its log.
        assertNull(shadowOf(diagnose).getNextStartedActivity());

        // Advances the main looper by 60 seconds of virtual time without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Intent chooser = shadowOf(diagnose).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        // The mail text names the test that ran, and the attached stream points to a CSV file that
        // exists on disk.
        assertEquals("Test 1", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(csv.getPath()).isFile());
    }

    @Test
    public void everySettingsXmlOpensInTheMenuWithEachRowShown() throws Exception {
        // Opens every public field of R.xml, so each XML added to the build is covered here with
        // no change to this test.
        for (Field xml : R.xml.class.getFields()) {
            Intent open = new Intent(app, CustomMenuActivity.class).putExtra("prefXml", xml.getInt(null));
            CustomMenuActivity menu = Robolectric.buildActivity(CustomMenuActivity.class, open).setup().get();
            PreferenceScreen screen = menu.getPreferenceScreen();
            assertTrue(xml.getName(), screen.getPreferenceCount() > 0);
            // Every row must produce a view, so a preference whose layout fails to inflate fails
            // this test under the XML's name.
            for (int i = 0; i < screen.getPreferenceCount(); i++)
                assertNotNull(xml.getName(), screen.getPreference(i).getView(null, menu.getListView()));
        }
    }
}
