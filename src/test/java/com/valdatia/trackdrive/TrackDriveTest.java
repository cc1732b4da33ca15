/*
 * Exercises the track drive screens end to end under Robolectric: the welcome screen's menu
 * entries, recording a live drive, and opening, colouring, exporting and deleting stored drives
 * from the archive. setUp marks activation as done, runs the app's startup, registers 1 GB of free
 * storage and switches GPS on. closeDatabases disconnects any dongle, closes the two static
 * databases and clears their tableCreated flags so the next test's fresh files get their tables
 * again. The archive tests install the demo drive through openArchiveWithDemo or the welcome
 * screen, while the live test starts a DongleStandIn over TCP and feeds location fixes and
 * accelerometer events itself. awaitStarted and waitFor idle the main looper and sleep 10 ms per
 * round, so work off the main thread can progress between checks.
 */
package com.valdatia.trackdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import app.analysis.TripRecorder;
import app.gauge2.Gauge;
import app.gauge2.PercentGauge;
import app.gauge2.RpmGauge;
import app.overlay.DashPainter;
import app.overlay.TrackActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.base.StartupApplication;
import app.overlay.MarkerStore;
import app.overlay.ToolbarIds;
import app.overlay.TrackTable;
import app.prefs.PrefRegistry;
import app.ui.ViewIds;
import app.vehicle.db.DriveDeckDatabase;

import com.valdatia.bmw.R;
import com.valdatia.trackdrive.archiv.LadeBildschirm;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.annotation.Config;

import setup.ArchiveSetup;

@RunWith(RobolectricTestRunner.class)
// The dongle stand-in is reached over TCP through this Bluetooth socket shadow.
@Config(shadows = standin.ShadowTcpBluetoothSocket.class)
public class TrackDriveTest {

    /**
     * The application context, set in setUp.
     */
    Context ctx;
    /**
     * Only the live drive test starts a dongle; elsewhere it stays null, which closeDatabases
     * checks.
     */
    standin.DongleStandIn dongle;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The state a successful activation leaves.
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        // The startup init the disclaimer runs: units profile and the car link.
        StartupApplication.initialize(ctx);
        // 1 GB free, GPS on.
        ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 512000, 256000, 256000);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The app keeps its databases open in statics; each test gets fresh files. */
    @org.junit.After
    public void closeDatabases() throws Exception {
        // The app's car link is disconnected first and the dongle closed after it.
        if (dongle != null) {
            BaseApplication.getBluetoothManager().disconnect();
            dongle.close();
        }
        DriveDeckDatabase.getDatabase().close();
        MarkerStore.getDatabase().close();
        // Both classes keep a static tableCreated flag; clearing it makes the next test create the
        // tables in its new database files.
        for (Class<?> c : new Class<?>[] { TrackTable.class, MarkerStore.class }) {
            Field created = c.getDeclaredField("tableCreated");
            created.setAccessible(true);
            created.set(null, false);
        }
    }

    /** Runs the main looper until the activity has started another one (background tasks included). */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 s of real time, before failing
        // with nothing started.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void firstArchiveOpenInstallsTheDemoDrive() throws Exception {
        // A fresh install still has the demo archive setup pending.
        TrackDriveWelcomeScreen welcome = Robolectric.buildActivity(TrackDriveWelcomeScreen.class).setup().get();
        assertTrue(ArchiveSetup.isPending());

        // Menu entry 2 opens the archive, and the first such open runs the pending setup before
        // LadeBildschirm starts.
        welcome.onMenuItemSelected(2);
        Intent next = awaitStarted(welcome);

        assertEquals(LadeBildschirm.class.getName(), next.getComponent().getClassName());
        assertFalse(ArchiveSetup.isPending());
        ArrayList tracks = TrackTable.listTracks();
        assertEquals(1, tracks.size());
        ContentValues row = (ContentValues) tracks.get(0);
        String name = row.getAsString("filename");
        File dir = new File(StorageUtils.getExternalDir(), name);
        // The point file holds 60 bytes per point, so its length is 60 times the row's filelength.
        assertEquals(60L * row.getAsInteger("filelength"), new File(dir, name + ".dat").length());
        assertTrue(new File(dir, name + ".png").exists());
        // The demo drive comes with at least one marker stored under its timestamp.
        assertFalse(MarkerStore.loadMarkers(row.getAsLong("timestamp")).isEmpty());

        // The archive lists it.
        LadeBildschirm archive = Robolectric.buildActivity(LadeBildschirm.class, next).setup().get();
        // The archive, built from the intent the welcome screen started, shows one entry and
        // enables the first button for it.
        assertEquals(1, ((android.widget.AdapterView<?>) archive.findViewById(ToolbarIds.coverFlow)).getAdapter().getCount());
        assertTrue(archive.findViewById(ToolbarIds.firstButton).isEnabled());
    }

    @Test
    public void driveEntriesCheckSpaceGpsAndCameraFirst() throws Exception {
        TrackDriveWelcomeScreen welcome = Robolectric.buildActivity(TrackDriveWelcomeScreen.class).setup().get();
        // No camera: the video drive only tells so.
        welcome.onMenuItemSelected(1);
        // Menu entry 1 is the video drive; with no camera it only shows a toast, whose text view
        // is read by id.
        TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(ViewIds.simpleToastText);
        assertEquals(ctx.getString(app.overlay.ViewIds.noCamera), toast.getText().toString());

        // GPS off: a dialog leads to the location settings.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Entry 0 is the GPS drive; with GPS off it shows the dialog instead of starting.
        welcome.onMenuItemSelected(0);
        android.app.Dialog gps = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(gps.isShowing());
        // The dialog's positive button starts the location source settings screen.
        gps.findViewById(ViewIds.positiveButton).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(welcome).getNextStartedActivity().getAction());

        // 200 MB free is not enough: nothing starts.
        ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 512000, 51200, 51200);
        // GPS goes back on, so that only the storage check can stop the start.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Robolectric's StatFs uses 4096-byte blocks, so 51200 available blocks are about 210 MB,
        // while setUp's 256000 are about 1 GB; the toast count is taken before the attempt.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        welcome.onMenuItemSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        // the car link was not asked to start the drive (it would tell that no dongle is chosen)
        assertEquals(toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    /** A drive east along a parallel: a fix a second, the g-sensor every 200 ms, the car from the dongle. */
    static final double LAT = 50.3356, LON = 6.9475;
    /**
     * The same VIN goes into the dongle's profile and the saved vehicle, so the two agree.
     */
    static final String VIN = "WTESTVIN000000007";
    // standing for 3 s, up to 90 km/h at 20 s, down to 50 km/h at 34 s
    static final String PROFILE = "vin " + VIN + "\nprotocol 1\ngearbox manual\n"
            + "time speed rpm\n0 0 850\n3 0 850\n20 90 4200\n34 50 2400\n60 50 2400\n";

    @Test
    public void liveDriveRecordsGpsAndCarValuesAndSavesTheDrive() throws Exception {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(android.bluetooth.BluetoothAdapter.STATE_ON);
        // Serves the parsed profile; the port it actually listens on is read back with getPort.
        dongle = standin.DongleStandIn.start(standin.DriveProfile.parse(PROFILE), 0);
        standin.ShadowTcpBluetoothSocket.port = dongle.getPort();
        PrefRegistry.GeneralPrefs.dongleMac.setValue("0012AB34CD56");
        app.vehicle.db.VehicleDatabase.saveVehicle(VIN, -1, 0, 0, "Test car", 1, 1998);
        // The startup is run again after the dongle address and the vehicle are stored, and the
        // test then waits up to about 10 s for the link.
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        StartupApplication.initialize(ctx);
        BaseApplication.getBluetoothManager().connect();
        waitFor(() -> BaseApplication.getBluetoothManager().isConnected());

        // An accelerometer is registered so that the events sent in the loop below have a sensor
        // to come from.
        SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LocationManager locations = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        // The welcome screen's GPS drive starts the drive screen through the car link.
        TrackDriveWelcomeScreen welcome = Robolectric.buildActivity(TrackDriveWelcomeScreen.class).setup().get();
        welcome.onMenuItemSelected(0);
        Intent start = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TrackDriveV2.class.getName(), start.getComponent().getClassName());
        TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 0 is the state before any fix, as the assertion message says.
        assertTrue("waits for GPS", TrackActivityController.isMode(0));

        // lon advances every 200 ms step, while lastFixLon keeps the longitude of the last fix
        // sent, which the map centre is checked against.
        double lon = LON, lastFixLon = LON;
        long begin = System.currentTimeMillis();
        // 200 steps of 200 ms cover about 40 s of the profile; every fifth step sends a fix, so
        // one fix a second.
        for (int step = 0; step < 200; step++) {
            double seconds = (System.currentTimeMillis() - begin) / 1000.0;
            // Speed from the real elapsed time, matching the dongle profile: 0 for 3 s, rising
            // linearly to 90 km/h at 20 s, then falling 40 km/h over 14 s and holding 50. At 10 s
            // it is 7 × 90 / 17 ≈ 37 km/h.
            double speed = seconds < 3 ? 0 : seconds < 20 ? (seconds - 3) * 90 / 17 : Math.max(50, 90 - (seconds - 20) * 40 / 14);
            if (step % 5 == 0) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(LAT);
                fix.setLongitude(lon);
                lastFixLon = lon;
                fix.setAltitude(300);
                fix.setAccuracy(5);
                // Location speed is in m/s, hence the division by 3.6.
                fix.setSpeed((float) (speed / 3.6));
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
            }
            // Advances by one 0.2 s step's distance in degrees of longitude at LAT: at 90 km/h
            // that is 25 m/s × 0.2 s = 5 m, over 111320 × cos(50.34°) ≈ 71,060 m per degree, about
            // 7.0e-5 degrees.
            lon += speed / 3.6 * 0.2 / (111320 * Math.cos(Math.toRadians(LAT)));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { -2f, 0f, 1f }).setTimestamp(step).build());
            // real time for the car link, looper time for the location shadow
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Mode 2 is live recording, as the message says.
        assertTrue("records live", TrackActivityController.isMode(2));
        // The map follows the car: the last fix is in the middle of the screen.
        android.graphics.Point centre = drive.mapView.toPoint(new com.google.android.gms.maps.model.LatLng(LAT, lastFixLon));
        // The last fix lies within 2 px of the map's horizontal centre.
        assertEquals(drive.mapView.getWidth() / 2, centre.x, 2);
        // Drawing the overlay into an 800 × 480 bitmap runs its paint code during a live
        // recording.
        drive.drawLayer.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888)));
        TripRecorder recorder = drive.controller.getRecorder();
        // More than 100 points must have been recorded; on failure the message shows getStatus.
        assertTrue("points: " + recorder.getStatus(), recorder.getStatus() > 100);

        // Back asks: save, discard or keep driving.
        drive.findViewById(ToolbarIds.recordId).performClick();
        // The record button opens the exit dialog, and its positive button saves the drive.
        android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(ViewIds.positiveButton).performClick();
        // Saving ends with the screen finishing; this waits up to about 5 s for it.
        for (int i = 0; i < 500 && !drive.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(drive.isFinishing());
        // Stopping flushes the last interpolated points.
        int points = recorder.getStatus();
        // The saved row's filelength must equal the count taken after stopping, and the point file
        // must hold 60 bytes per point.
        ArrayList tracks = TrackTable.listTracks();
        assertEquals(1, tracks.size());
        ContentValues row = (ContentValues) tracks.get(0);
        assertEquals(points, (int) row.getAsInteger("filelength"));
        String name = row.getAsString("filename");
        File dir = new File(StorageUtils.getExternalDir(), name);
        assertEquals(60L * points, new File(dir, name + ".dat").length());
        assertTrue(new File(dir, name + ".png").exists());
        float[] d = new float[1];
        // The drive runs due east along one parallel, so the straight distance from the first
        // point to the last should match the stored strecke within 5 %.
        Location.distanceBetween(recorder.points[0].latitude, recorder.points[0].longitude,
                recorder.points[points - 1].latitude, recorder.points[points - 1].longitude, d);
        assertEquals(d[0], row.getAsInteger("strecke"), d[0] * 0.05);
        // The top speed is close to the profile's 90 km/h, within 5.
        assertEquals(90, row.getAsFloat("speedMax"), 5);
        assertFalse(MarkerStore.loadMarkers(row.getAsLong("timestamp")).isEmpty());

        // The archive lists it with its distance.
        LadeBildschirm archive = Robolectric.buildActivity(LadeBildschirm.class).setup().get();
        // Opened without an intent this time, the archive still lists the one drive.
        assertEquals(1, ((android.widget.AdapterView<?>) archive.findViewById(ToolbarIds.coverFlow)).getAdapter().getCount());
        int strecke = row.getAsInteger("strecke");
        // The distance text is the vehicle profile's compact distance and its unit, joined by one
        // space.
        assertEquals(BaseApplication.getVehicleProfile().distance.formatDistanceCompact(strecke) + " "
                + BaseApplication.getVehicleProfile().distance.getDistanceUnitCompact(strecke),
                ((TextView) archive.findViewById(ToolbarIds.distanceText)).getText().toString());
    }

    /** The demo drive as the archive shows it. */
    LadeBildschirm openArchiveWithDemo() {
        // Installs the demo drive directly instead of through the welcome screen, then opens the
        // archive on it.
        ArchiveSetup.run(ctx);
        return Robolectric.buildActivity(LadeBildschirm.class).setup().get();
    }

    static void touch(android.view.View view, int action, android.graphics.Point p) {
        // Sends one event at the point's pixels, with its down time equal to its event time.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, p.x, p.y, 0));
    }

    static void tap(android.view.View view, float x, float y) {
        // Sends a down and an up 50 ms apart at the same spot, then idles so the tap's effects
        // run.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s, then asserts the condition
        // so a timeout fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void storedDriveOpensFromTheArchiveInEachMode() throws Exception {
        LadeBildschirm archive = openArchiveWithDemo();
        // The first button opens the selected drive in TrackDriveV2.
        archive.findViewById(ToolbarIds.firstButton).performClick();
        Intent open = shadowOf(archive).getNextStartedActivity();
        assertEquals(TrackDriveV2.class.getName(), open.getComponent().getClassName());

        TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class, open).setup().get();
        // Mode 3 is the view of a loaded stored drive; recorder.loaded confirms the load.
        waitFor(() -> TrackActivityController.isMode(3));
        TripRecorder recorder = drive.controller.getRecorder();
        assertTrue(recorder.loaded);
        ContentValues row = (ContentValues) TrackTable.listTracks().get(0);
        // Every stored point is loaded: the count equals the row's filelength.
        assertEquals((int) row.getAsInteger("filelength"), recorder.getStatus());
        // the demo drive starts at 50.3356 N 6.9475 E
        assertEquals(LAT, recorder.points[0].latitude, 1e-3);
        assertEquals(LON, recorder.points[0].longitude, 1e-3);

        // Analyse: a tap on the route picks its point and opens the finger mode there.
        android.graphics.Point p = drive.mapView.toPoint(recorder.points[40]);
        tap(drive.drawLayer, p.x, p.y);
        // Mode 4 is the finger mode, with point 40 as its start index.
        assertTrue(TrackActivityController.isMode(4));
        assertEquals(40, drive.controller.getStartIndex());
        // Finger: a tap on a second point opens the segment between the two with its statistics.
        p = drive.mapView.toPoint(recorder.points[80]);
        tap(drive.drawLayer, p.x, p.y);
        // Mode 5 is the segment between the picked indices 40 and 80.
        assertTrue(TrackActivityController.isMode(5));
        assertEquals(80, drive.controller.getEndIndex());
        // A gesture that the system cancels on a cursor leaves it: a drag begun away from both
        // cursors moves neither.
        p = drive.mapView.toPoint(recorder.points[40]);
        // DOWN on the start cursor followed by CANCEL must release it, so the drag from point 60
        // to point 50, away from both cursors, leaves the start at 40.
        touch(drive.drawLayer, android.view.MotionEvent.ACTION_DOWN, p);
        touch(drive.drawLayer, android.view.MotionEvent.ACTION_CANCEL, p);
        touch(drive.drawLayer, android.view.MotionEvent.ACTION_DOWN, drive.mapView.toPoint(recorder.points[60]));
        touch(drive.drawLayer, android.view.MotionEvent.ACTION_MOVE, drive.mapView.toPoint(recorder.points[50]));
        touch(drive.drawLayer, android.view.MotionEvent.ACTION_UP, drive.mapView.toPoint(recorder.points[50]));
        assertEquals(40, drive.controller.getStartIndex());
        // Adds entries 40 to 80 of altitudes, both ends included, and expects the segment's
        // distanceM within 1 of the rounded sum.
        float segment = 0;
        for (int i = 40; i <= 80; i++)
            segment += recorder.altitudes[i];
        assertEquals(Math.round(segment), recorder.segmentStats.distanceM, 1);

        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888);
        // Switches through modes 4, 5, 6, 7, 9 and back to 3, checks that each took effect and
        // draws each into the 800 × 480 bitmap.
        for (int mode : new int[] { 4, 5, 6, 7, 9, 3 }) {
            drive.controller.setMode(mode);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("mode " + mode, TrackActivityController.isMode(mode));
            drive.drawLayer.draw(new android.graphics.Canvas(screen));
        }

        // Stats: the drive's figures, computed again from its points.
        drive.controller.setMode(7);
        // In stats mode, value row 1 of the primary panel shows the distance.
        TextView distance = drive.findViewById(ToolbarIds.primaryPanel).findViewById(ToolbarIds.rowValue1);
        // The panel is read only once no dialog is showing.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The distance computed again from the points is within 5 of the stored strecke, and the
        // panel shows it in the profile's distance format.
        assertEquals(row.getAsInteger("strecke"), recorder.routeStats.distance, 5);
        assertEquals(BaseApplication.getVehicleProfile().distanceFormat.format(recorder.routeStats.distance),
                distance.getText().toString());
        // rows 3 to 5: the drive's rpm, power and torque
        android.view.View maxima = drive.findViewById(ToolbarIds.primaryPanel);
        assertEquals("Max. rpm", ((TextView) maxima.findViewById(ToolbarIds.rowLabel3)).getText().toString());
        assertEquals("Max. power", ((TextView) maxima.findViewById(ToolbarIds.rowLabel4)).getText().toString());
        assertEquals("Max. torque", ((TextView) maxima.findViewById(ToolbarIds.rowLabel5)).getText().toString());
    }

    @Test
    public void routeTakesTheColoursOfTheScaleChosenInTheMenu() throws Exception {
        LadeBildschirm archive = openArchiveWithDemo();
        archive.findViewById(ToolbarIds.firstButton).performClick();
        TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class, shadowOf(archive).getNextStartedActivity()).setup().get();
        waitFor(() -> TrackActivityController.isMode(3));
        TripRecorder recorder = drive.controller.getRecorder();
        // The menu overlay is the colour scale; getColor(k) gives the route colour of point k.
        overlay.ViewModeLayer scale = (overlay.ViewModeLayer) drive.controller.getOverlayManager().getMenuOverlay();
        // Reference gauges for the later checks; the rpm gauge is built over the recorder and
        // updated before use.
        Gauge rpm = new RpmGauge(recorder), throttle = new PercentGauge();
        rpm.update();
        int i = 120;
        // At point 120 the two gauges give different colours, so the later checks can tell which
        // scale is active.
        assertNotEquals(rpm.colorFor(recorder, i), throttle.colorFor(recorder, i));
        // the speed scale, shown first, runs up to the drive's top speed: the top colour marks
        // the fastest points alone
        int fastest = 0;
        // Index of the largest torques value; on a tie the first one is kept.
        for (int k = 1; k < recorder.getStatus(); k++) if (recorder.torques[k] > recorder.torques[fastest]) fastest = k;
        // For each point, the top colour rgb(205, 55, 0) appears exactly where torques equals that
        // maximum.
        for (int k = 0; k < recorder.getStatus(); k++)
            assertEquals(recorder.torques[k] == recorder.torques[fastest], scale.getColor(k) == android.graphics.Color.rgb(205, 55, 0));

        // Each choice pairs the string resource of a menu row's title with the gauge whose colour
        // the scale must use afterwards.
        for (Object[] choice : new Object[][] { { R.string.settings_route_colour_rpm, rpm }, { R.string.settings_route_colour_throttle, throttle } }) {
            // A tap on the scale opens the menu; its row for a scale sets the choice.
            tap(drive.drawLayer, DashPainter.screenHeight * 0.94f, DashPainter.screenWidth * 0.5f);
            // The tap starts CustomMenuActivity, which is built here from the started intent.
            Intent menuIntent = shadowOf(drive).getNextStartedActivity();
            com.valdatia.basic.customMenu.CustomMenuActivity menu = Robolectric.buildActivity(com.valdatia.basic.customMenu.CustomMenuActivity.class, menuIntent).setup().get();
            android.preference.PreferenceScreen rows = menu.getPreferenceScreen();
            // Clicks every row whose title equals the choice's string.
            for (int row = 0; row < rows.getPreferenceCount(); row++)
                if (ctx.getString((Integer) choice[0]).equals(String.valueOf(rows.getPreference(row).getTitle())))
                    menu.getListView().performItemClick(null, row, row);
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, point 120's colour on the scale matches the chosen gauge.
            assertEquals(((Gauge) choice[1]).colorFor(recorder, i), scale.getColor(i));
        }
    }

    @Test
    public void exportWritesCsvRaceRenderAndKmlWithTheRoute() throws Exception {
        // Media store writes land as files under the cache dir's downloads folder, where findFile
        // reads them back.
        standin.MediaStoreStandIn media = standin.MediaStoreStandIn.install(new File(ctx.getCacheDir(), "downloads"));
        // External storage is reported mounted so that the export can write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        LadeBildschirm archive = openArchiveWithDemo();
        // The second button exports the selected drive.
        archive.findViewById(ToolbarIds.secondButton).performClick();
        ContentValues row = (ContentValues) TrackTable.listTracks().get(0);
        String name = row.getAsString("filename");
        int points = row.getAsInteger("filelength");
        // Waits until three media entries exist and each has IS_PENDING at 0.
        waitFor(() -> media.entries.size() == 3 && media.entries.values().stream()
                .allMatch(v -> Integer.valueOf(0).equals(v.getAsInteger(android.provider.MediaStore.MediaColumns.IS_PENDING))));

        String csv = new String(java.nio.file.Files.readAllBytes(media.findFile(name + ".csv").toPath()), "UTF-8");
        String race = new String(java.nio.file.Files.readAllBytes(media.findFile(name + "_RaceRender.csv").toPath()), "UTF-8");
        String kml = new String(java.nio.file.Files.readAllBytes(media.findFile(name + ".kml").toPath()), "UTF-8");
        // a line per point after the header, with the route's coordinates (the demo drive runs
        // around 50.33 N 6.94 E)
        assertEquals(points + 1, csv.split("\n").length);
        // Splitting on newlines counts the header plus one line per point in both CSV files; a
        // trailing newline adds no element, since split drops trailing empty strings.
        assertEquals(points + 1, race.split("\n").length);
        // semicolon CSV with decimal commas
        assertTrue(csv.contains(";50,33"));
        // The RaceRender file uses commas as separators and a decimal point, unlike the semicolon
        // CSV.
        assertTrue(race.contains(",50.33"));
        assertTrue(kml.contains(",50.33") && kml.contains("6.9"));
        // the finish has its own icon, and the span is given as KML dateTimes
        assertTrue(kml.contains("<styleUrl>#start</styleUrl>") && kml.contains("<styleUrl>#stop</styleUrl>"));
        // The regex only checks that a begin time starts with a date and a time of day; the whole
        // KML is the failure message.
        assertTrue(kml, java.util.regex.Pattern.compile("<TimeSpan><begin>\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}").matcher(kml).find());
    }

    @Test
    public void storedDriveWithoutItsPointFileClosesInsteadOfOpening() throws Exception {
        LadeBildschirm archive = openArchiveWithDemo();
        String name = ((ContentValues) TrackTable.listTracks().get(0)).getAsString("filename");
        // The point file is deleted while the table row stays, so the archive still offers the
        // drive.
        assertTrue(new File(new File(StorageUtils.getExternalDir(), name), name + ".dat").delete());
        archive.findViewById(ToolbarIds.firstButton).performClick();
        TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class, shadowOf(archive).getNextStartedActivity()).setup().get();
        // The screen finishes on its own instead of showing the drive.
        waitFor(drive::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder for the missing file is not marked finished.
        assertFalse(drive.controller.getRecorder().finished);
    }

    @Test
    public void deleteAfterConfirmationRemovesTheDrive() throws Exception {
        LadeBildschirm archive = openArchiveWithDemo();
        String name = ((ContentValues) TrackTable.listTracks().get(0)).getAsString("filename");
        // The third button asks for confirmation before deleting.
        archive.findViewById(ToolbarIds.thirdButton).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(ViewIds.positiveButton).performClick();
        // After confirming and idling, the table is empty, the drive's directory is gone and the
        // first button is disabled, since no drive is left.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TrackTable.listTracks().isEmpty());
        assertFalse(new File(StorageUtils.getExternalDir(), name).exists());
        assertFalse(archive.findViewById(ToolbarIds.firstButton).isEnabled());
    }
}
