/*
 * Runs the main menu against a dongle that serves a drive profile over TCP through the socket
 * shadow, with the app already activated. setUp resets the once-per-process startup flag by
 * reflection, so every test starts up from scratch. It also stores the dongle's vehicle, and
 * tearDown disconnects before closing the dongle. Tests tap the panel's eight entries by touch
 * coordinates and check which screen each starts and how the exit dialog behaves. They also check
 * the data dialog, which stays until answered No, and a news file that is fetched from a local
 * server and shown once on a later resume.
 */
package com.valdatia.ddbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.base.ViewIds;
import app.bluetooth.ConnectionCallback;
import app.news.NewsPopup;
import app.prefs.PrefRegistry;
import app.vehicle.db.VehicleDatabase;

import com.valdatia.bmw.BMWMainMenu;
import com.valdatia.bmw.R;
import com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo.FahrzeugInformation;
import com.valdatia.testdrive.DynamicDrive;
import com.valdatia.trackdrive.TrackDriveWelcomeScreen;
import com.valdatia.zeiger.coredrive.CDActivity;
import com.valdatia.zeiger.fueldrive.FuelDrive;
import com.valdatia.zeiger.gdrive.GDrive;
import com.valdatia.zeiger.powerdrive.PowerDrive;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.DongleStandIn;
import standin.DriveProfile;
import standin.NewsServer;
import standin.ShadowTcpBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothSocket.class)
public class MainMenuTest {

    private Application app;
    private DongleStandIn dongle;

    @Before
    public void activatedWithDongle() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // Started before the socket port is set, because that port is read from the running
        // dongle.
        dongle = DongleStandIn.start(DriveProfile.loadDefault(), 0);
        ShadowTcpBluetoothSocket.port = dongle.getPort();
        // the state a successful activation leaves, set by the test only
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        PrefRegistry.GeneralPrefs.protocolRequest.setValue(true);
        PrefRegistry.GeneralPrefs.dongleMac.setValue("0012AB34CD56");
        // a new process: the startup runs once per process
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        assertTrue(StartupApplication.initialize(app));
        // Stores a vehicle under the VIN of the dongle's profile in the vehicle database.
        VehicleDatabase.saveVehicle(dongle.profile.vin, -1, 0, 0, "Test car", 1, 1998);
    }

    @After
    public void stopDongle() throws Exception {
        // Disconnects the app first, so the dongle is closed only after the app has let go of the
        // connection.
        BaseApplication.getBluetoothManager().disconnect();
        dongle.close();
    }

    /**
     * Polls against a 15-second wall-clock deadline and throws an error that names what it waited
     * for. Each round runs the main looper and sleeps 10 ms.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Taps the panel's entry (two rows of four) as a finger would. */
    private static void tapEntry(View panel, int entry) {
        // The four columns share 90% of the width, with a 5% margin on the left. For a width of
        // 1000 each cell is 225, and entry 5, in column 1 of the second row, is tapped at x = 50 +
        // 112.5 + 225 = 387.5, three quarters of the way down.
        float cell = panel.getWidth() * 0.9f / 4;
        float x = panel.getWidth() * 0.05f + cell / 2 + (entry % 4) * cell;
        float y = panel.getHeight() * (entry < 4 ? 0.25f : 0.75f);
        // A down and an up at the same point make a tap. Each event is recycled once it has been
        // dispatched.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            panel.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachEntryOpensItsScreenAndExitAsksFirst() throws Exception {
        // Turns the data dialog off, so it cannot cover the panel during the taps.
        PrefRegistry.DwaPrefs.popup.setValue(false);
        BMWMainMenu menu = Robolectric.buildActivity(BMWMainMenu.class).setup().get();
        // Waits until the connection reaches the state verbunden_motor_an before any entry is
        // tapped.
        await("engine on", () -> BaseApplication.getBluetoothManager().getConnectionState()
                == ConnectionCallback.ConnectionState.verbunden_motor_an);
        View panel = menu.findViewById(ViewIds.panel);
        Class<?>[] screens = {TrackDriveWelcomeScreen.class, GDrive.class, PowerDrive.class, FuelDrive.class,
                DynamicDrive.class, CDActivity.class, FahrzeugInformation.class};
        for (int entry = 0; entry < screens.length; entry++) {
            tapEntry(panel, entry);
            // Reading the next started activity removes it from the queue, so each check sees only
            // what its own tap started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertNotNull("entry " + entry, started);
            assertEquals(screens[entry].getName(), started.getComponent().getClassName());
        }
        menu.findViewById(ViewIds.vehicleInfoButton).performClick();
        assertEquals(FahrzeugInformation.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(ViewIds.statusContainer).performClick();
        assertEquals(StatusActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Entry 7 is the exit entry. It asks for confirmation first, and No leaves the menu
        // running.
        tapEntry(panel, 7);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exitTitle), text(exit, R.id.dialogTitle));
        exit.findViewById(R.id.negativeButton).performClick();
        assertFalse(menu.isFinishing());
        // Back shows the same exit dialog. Yes then starts the home screen and finishes the menu.
        menu.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(menu).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void dataDialogShowsUntilAnsweredNo() {
        // The dialog appears only when both flags are true, and answering No clears both.
        PrefRegistry.DwaPrefs.popup.setValue(true);
        PrefRegistry.DwaPrefs.popupShow.setValue(true);
        Robolectric.buildActivity(BMWMainMenu.class).setup();
        Dialog data = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dataDialogTitle), text(data, R.id.dialogTitle));
        data.findViewById(R.id.negativeButton).performClick();
        assertFalse(PrefRegistry.DwaPrefs.popup.getValue());
        assertFalse(PrefRegistry.DwaPrefs.popupShow.getValue());
    }

    @Test
    public void newsIsFetchedAndShownOnce() throws Exception {
        PrefRegistry.DwaPrefs.popup.setValue(false);
        // The news server will serve this file with the text Seven.
        NewsServer.files.put("BMW_EN_7_NEWS.txt", "Seven");
        NewsServer.start();
        File stored = new File(app.getApplicationInfo().dataDir, "BMW_EN_7_NEWS.txt");
        ActivityController<BMWMainMenu> menu = Robolectric.buildActivity(BMWMainMenu.class).setup();
        // Waits until the fetched news has been written to the app's data directory. The popup is
        // not shown at this point.
        await("news stored", stored::exists);
        assertFalse(ShadowDialog.getLatestDialog() instanceof NewsPopup);

        // The stored news shows as a popup on the next resume.
        menu.pause().resume();
        Dialog news = ShadowDialog.getLatestDialog();
        assertTrue(news instanceof NewsPopup);
        assertEquals("Seven", text(news, R.id.newsText).trim());
        news.dismiss();

        // After the news has been dismissed once, another resume shows no new dialog, and the
        // stored file is kept.
        menu.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(stored.exists());
    }
}
