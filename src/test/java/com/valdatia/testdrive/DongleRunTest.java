/*
 * Grants the run's permissions and switches the shadow Bluetooth adapter on. It then starts a
 * DongleStandIn and gives its port to ShadowTcpBluetoothSocket, the socket shadow installed by
 * @Config. Preferences and a saved vehicle reproduce an activated app before StartupApplication is
 * initialized afresh. The test then taps from the main menu through DynamicDrive to the measuring
 * screen, requests the start and polls MeasurementState until the run ends. Finally it checks the
 * time and the stored row. tearDown disconnects, closes the dongle and clears the startup flag.
 */
package com.valdatia.testdrive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.base.StartupApplication;
import app.measure.MeasurementDao;
import app.measure.ViewIds;
import app.prefs.PrefRegistry;
import app.vehicle.db.VehicleDatabase;

import com.valdatia.basic.views.auswahl.AuswahlItem;
import com.valdatia.basic.views.auswahl.AuswahlPanel;
import com.valdatia.bmw.BMWMainMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import standin.DongleStandIn;
import standin.DriveProfile;
import standin.ShadowTcpBluetoothSocket;

/**
 * The acceleration run as the app gets it: the menu tile starts the measurement through the link
 * manager, and speed and rpm come from the dongle stand-in driving a made-up car.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothSocket.class)
public class DongleRunTest {

    /**
     * The same VIN goes into the dongle's profile and the saved vehicle, and the stored run must
     * carry it.
     */
    private static final String VIN = "WTESTVIN000000002";
    // standing for 25 s, then 0 to 100 km/h in 8.00 s
    private static final String PROFILE = "vin " + VIN + "\nprotocol 1\ngearbox manual\n"
            + "time speed rpm\n0 0 850\n25 0 850\n33 100 5500\n60 100 5500\n";

    /**
     * Held in a field so tearDown can close it even when the test fails midway.
     */
    private DongleStandIn dongle;

    @After
    public void tearDown() throws Exception {
        // Both steps are guarded because a failure early in the test may leave no manager or no
        // dongle.
        if (BaseApplication.getBluetoothManager() != null) BaseApplication.getBluetoothManager().disconnect();
        if (dongle != null) dongle.close();
        // the process ends: the next test's app starts up again
        Field startedUp = StartupApplication.class.getDeclaredField("initialized");
        startedUp.setAccessible(true);
        // initialized is a private static field set through reflection. Clearing it lets the next
        // StartupApplication.initialize run its full start again.
        startedUp.set(null, false);
    }

    /**
     * Polls the condition. Between tries it idles the main looper so posted callbacks run, then
     * sleeps 10 ms so other threads can progress. Once more than ms milliseconds have passed, it
     * throws an AssertionError naming what it waited for. For example, "engine on" with 20000
     * gives up after about 20 s.
     */
    private static void await(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static MeasurementState.MeasureState state() {
        return MeasurementState.getInstance().getState();
    }

    @Test
    public void theMenuStartsARunThatTheDongleFeeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        dongle = DongleStandIn.start(DriveProfile.parse(PROFILE), 0);
        // The port is read back from the started dongle rather than fixed, so the shadow socket
        // connects wherever it listens.
        ShadowTcpBluetoothSocket.port = dongle.getPort();

        // The state a successful activation leaves.
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        PrefRegistry.GeneralPrefs.protocolRequest.setValue(true);
        PrefRegistry.GeneralPrefs.dongleMac.setValue("0012AB34CD56");
        VehicleDatabase.saveVehicle(VIN, -1, 0, 0, "Test car", 1, 1998);
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The flag is cleared only after the preferences and vehicle are written, so initialize
        // starts with the activated state already in place.
        initialized.set(null, false);
        StartupApplication.initialize(app);
        BaseApplication.getVehicleProfile().speed.setMetric();
        // Registers 100000 total, free and available blocks for the external directory, so
        // free-space checks see room.
        ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 100_000, 100_000, 100_000);
        MeasurementState.reset();
        BaseApplication.getBluetoothManager().connect();
        // Polls for up to 20 s until the Bluetooth manager reports a connection.
        await("engine on", 20000, () -> BaseApplication.getBluetoothManager().isConnected());

        PrefRegistry.DdPrefs.beschlMaxRange.setValue(8);   // 100 km/h
        // the main menu's DynamicDrive entry (the fifth: first of the lower row)
        BMWMainMenu main = Robolectric.buildActivity(BMWMainMenu.class).setup().visible().get();
        AuswahlPanel entries = main.findViewById(com.valdatia.bmw.R.id.panel);
        Field items = AuswahlPanel.class.getDeclaredField("items");
        items.setAccessible(true);
        Field bounds = AuswahlItem.class.getDeclaredField("bounds");
        bounds.setAccessible(true);
        // Entry 4 (zero-based) is read from AuswahlPanel's private items array, and its private
        // bounds give the point to tap. Renaming either field breaks the test here.
        Rect e = (Rect) bounds.get(((AuswahlItem[]) items.get(entries))[4]);
        // A DOWN then an UP at the tile's centre, 10 ms apart, make a tap for the panel's own
        // touch handling.
        entries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, e.centerX(), e.centerY(), 0));
        entries.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, e.centerX(), e.centerY(), 0));
        Intent dd = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicDrive.class.getName(), dd.getComponent().getClassName());
        DynamicDrive menu = Robolectric.buildActivity(DynamicDrive.class, dd).setup().get();
        DDMenuPanel panel = menu.findViewById(ViewIds.menu_panel);
        Field f = DDMenuPanel.class.getDeclaredField("buttonRects");
        f.setAccessible(true);
        // The first of DDMenuPanel's private button rectangles, the tile DynamicDriveTest uses for
        // the acceleration mode.
        Rect r = ((Rect[]) f.get(panel))[0];
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        Intent measuring = shadowOf(menu).getNextStartedActivity();
        assertEquals(DD_MessungNEW.class.getName(), measuring.getComponent().getClassName());

        ActivityController<DD_MessungNEW> screenController = Robolectric.buildActivity(DD_MessungNEW.class, measuring).setup();
        DD_MessungNEW screen = screenController.get();
        // Readings from the dongle must move the state to UPDATING within 10 s.
        await("readings", 10000, () -> state() == MeasurementState.MeasureState.UPDATING);
        screen.onFinish2();   // the gauge's start area
        // Right after the request, before the profile's speed rises, the state must be
        // START_REQUESTED.
        assertEquals(MeasurementState.MeasureState.START_REQUESTED, state());
        // The profile stands for 25 s before moving off, so this wait allows 60 s. Either end
        // state stops the loop, so a cancel shows up in the next assert rather than as a time-out.
        await("the run", 60000, () -> state() == MeasurementState.MeasureState.FINISHED
                || state() == MeasurementState.MeasureState.CANCEL);

        assertEquals(MeasurementState.MeasureState.FINISHED, state());
        // The time must be within 200 ms of the profile's 8.00 s.
        assertEquals(8000f, MeasurementState.getInstance().getResult(0).resultTime(), 200f);
        ArrayList<ContentValues> saved = MeasurementDao.loadAll();
        assertEquals(VIN, saved.get(0).getAsString("VIN"));
        // Result slot 1 is filled after the finish, so the test waits for it before taking the
        // screen down.
        await("the best run", 5000, () -> MeasurementState.getInstance().getResult(1) != null);
        // pause, stop and destroy run the screen's lifecycle down before tearDown disconnects the
        // manager.
        screenController.pause().stop().destroy();
    }
}
