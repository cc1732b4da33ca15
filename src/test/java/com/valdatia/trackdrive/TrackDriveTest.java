package com.valdatia.trackdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.analysis.TripRecorder;
import app.obd.VehicleReading;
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
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.annotation.Config;

import setup.ArchiveSetup;

@RunWith(RobolectricTestRunner.class)
// The recorder reads the clock (System.currentTimeMillis) in app.tracking; instrumented, it follows
// the looper's clock like the location shadow does.
@Config(instrumentedPackages = { "app.tracking" })
public class TrackDriveTest {

    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The state a successful activation leaves.
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        // The startup init the disclaimer runs: units profile and the car link.
        StartupApplication.initialize(app);
        // 1 GB free, GPS on.
        ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 512000, 256000, 256000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The app keeps its databases open in statics; each test gets fresh files. */
    @org.junit.After
    public void closeDatabases() throws Exception {
        app.vehicle.db.DriveDeckDatabase.getDatabase().close();
        MarkerStore.getDatabase().close();
        for (Class<?> c : new Class<?>[] { TrackTable.class, MarkerStore.class }) {
            Field created = c.getDeclaredField("tableCreated");
            created.setAccessible(true);
            created.set(null, false);
        }
    }

    /** Runs the main looper until the activity has started another one (background tasks included). */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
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
        TrackDriveWelcomeScreen welcome = Robolectric.buildActivity(TrackDriveWelcomeScreen.class).setup().get();
        assertTrue(ArchiveSetup.isPending());

        welcome.onMenuItemSelected(2);
        Intent next = awaitStarted(welcome);

        assertEquals(LadeBildschirm.class.getName(), next.getComponent().getClassName());
        assertFalse(ArchiveSetup.isPending());
        ArrayList tracks = TrackTable.listTracks();
        assertEquals(1, tracks.size());
        ContentValues row = (ContentValues) tracks.get(0);
        String name = row.getAsString("filename");
        File dir = new File(StorageUtils.getExternalDir(), name);
        assertEquals(60L * row.getAsInteger("filelength"), new File(dir, name + ".dat").length());
        assertTrue(new File(dir, name + ".png").exists());
        assertEquals(1, MarkerStore.loadMarkers(row.getAsLong("timestamp")).size());

        // The archive lists it.
        LadeBildschirm archive = Robolectric.buildActivity(LadeBildschirm.class, next).setup().get();
        assertEquals(1, ((android.widget.AdapterView<?>) archive.findViewById(ToolbarIds.coverFlow)).getAdapter().getCount());
        assertTrue(archive.findViewById(ToolbarIds.firstButton).isEnabled());
    }

    /** A drive east along a parallel: 1 fix a second, the car's values and the g-sensor every 200 ms. */
    static final double LAT = 50.3356, LON = 6.9475;

    @Test
    public void liveDriveRecordsGpsAndCarValuesAndSavesTheDrive() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class,
                new Intent(app, TrackDriveV2.class).putExtra("novideo", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waits for GPS", TrackActivityController.isMode(0));

        // The car link hands decoded readings to the screen through this handler.
        Field f = BaseApplication.getBluetoothManager().getClass().getDeclaredField("messageHandler");
        f.setAccessible(true);
        Handler link = (Handler) f.get(BaseApplication.getBluetoothManager());

        double lon = LON;
        for (int step = 0; step < 300; step++) {
            long now = ShadowSystem.currentTimeMillis();
            // speed rises to 90 km/h and falls back to 50: a speed peak
            float speed = step < 150 ? 30 + step * 0.4f : 90 - (step - 150) * 0.27f;
            if (step % 5 == 0) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(LAT);
                fix.setLongitude(lon);
                fix.setAltitude(300);
                fix.setAccuracy(5);
                fix.setSpeed(speed / 3.6f);
                fix.setTime(now);
                fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).simulateLocation(fix);
            }
            lon += speed / 3.6 * 0.2 / (111320 * Math.cos(Math.toRadians(LAT)));
            VehicleReading reading = new VehicleReading.Builder(now, BaseApplication.getBluetoothManager().getCurrentCar())
                    .setSpeedKmh(speed).setRpm(speed * 40).setThrottle(40).build();
            link.obtainMessage(1, reading).sendToTarget();
            link.obtainMessage(0, reading).sendToTarget();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { -2f, 0f, 1f }).setTimestamp(now).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue("records live", TrackActivityController.isMode(2));
        TripRecorder recorder = drive.controller.getRecorder();
        assertTrue("points: " + recorder.getStatus(), recorder.getStatus() > 100);

        drive.controller.saveTrack();
        for (int i = 0; i < 500 && !drive.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(drive.isFinishing());
        // Stopping flushes the last interpolated points.
        int points = recorder.getStatus();
        ArrayList tracks = TrackTable.listTracks();
        assertEquals(1, tracks.size());
        ContentValues row = (ContentValues) tracks.get(0);
        assertEquals(points, (int) row.getAsInteger("filelength"));
        String name = row.getAsString("filename");
        File dir = new File(StorageUtils.getExternalDir(), name);
        assertEquals(60L * points, new File(dir, name + ".dat").length());
        assertTrue(new File(dir, name + ".png").exists());
        float[] d = new float[1];
        Location.distanceBetween(recorder.points[0].latitude, recorder.points[0].longitude,
                recorder.points[points - 1].latitude, recorder.points[points - 1].longitude, d);
        assertEquals(d[0], row.getAsInteger("strecke"), d[0] * 0.05);
        assertEquals(90, row.getAsFloat("speedMax"), 3);
        assertFalse(MarkerStore.loadMarkers(row.getAsLong("timestamp")).isEmpty());

        // The archive lists it with its distance.
        LadeBildschirm archive = Robolectric.buildActivity(LadeBildschirm.class).setup().get();
        assertEquals(1, ((android.widget.AdapterView<?>) archive.findViewById(ToolbarIds.coverFlow)).getAdapter().getCount());
        int strecke = row.getAsInteger("strecke");
        assertEquals(BaseApplication.getVehicleProfile().distance.formatDistanceCompact(strecke) + " "
                + BaseApplication.getVehicleProfile().distance.getDistanceUnitCompact(strecke),
                ((TextView) archive.findViewById(ToolbarIds.distanceText)).getText().toString());
    }

    /** The demo drive as the archive shows it. */
    LadeBildschirm openArchiveWithDemo() {
        ArchiveSetup.run(app);
        return Robolectric.buildActivity(LadeBildschirm.class).setup().get();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void storedDriveOpensFromTheArchiveInEachMode() throws Exception {
        LadeBildschirm archive = openArchiveWithDemo();
        archive.findViewById(ToolbarIds.firstButton).performClick();
        Intent open = shadowOf(archive).getNextStartedActivity();
        assertEquals(TrackDriveV2.class.getName(), open.getComponent().getClassName());

        TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class, open).setup().get();
        waitFor(() -> TrackActivityController.isMode(3));
        TripRecorder recorder = drive.controller.getRecorder();
        assertTrue(recorder.loaded);
        assertEquals(600, recorder.getStatus());
        assertEquals(50.3356, recorder.points[0].latitude, 1e-5);

        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888);
        for (int mode : new int[] { 4, 5, 6, 7, 9, 3 }) {
            drive.controller.setMode(mode);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("mode " + mode, TrackActivityController.isMode(mode));
            drive.drawLayer.draw(new android.graphics.Canvas(screen));
        }
    }

    @Test
    public void exportWritesCsvRaceRenderAndKmlWithTheRoute() throws Exception {
        standin.MediaStoreStandIn media = standin.MediaStoreStandIn.install(new File(app.getCacheDir(), "downloads"));
        LadeBildschirm archive = openArchiveWithDemo();
        archive.findViewById(ToolbarIds.secondButton).performClick();
        String name = ((ContentValues) TrackTable.listTracks().get(0)).getAsString("filename");
        waitFor(() -> media.entries.size() == 3 && media.entries.values().stream()
                .allMatch(v -> Integer.valueOf(0).equals(v.getAsInteger(android.provider.MediaStore.MediaColumns.IS_PENDING))));

        String csv = new String(java.nio.file.Files.readAllBytes(media.findFile(name + ".csv").toPath()), "UTF-8");
        String race = new String(java.nio.file.Files.readAllBytes(media.findFile(name + "_RaceRender.csv").toPath()), "UTF-8");
        String kml = new String(java.nio.file.Files.readAllBytes(media.findFile(name + ".kml").toPath()), "UTF-8");
        // a line per point after the header
        assertTrue(csv.split("\n").length > 600);
        assertTrue(race.split("\n").length > 600);
        assertTrue(csv.contains("50.3356"));
        assertTrue(race.contains("50.3356"));
        assertTrue(kml.contains("6.9475") && kml.contains("50.3356"));
    }

    @Test
    public void deleteAfterConfirmationRemovesTheDrive() throws Exception {
        LadeBildschirm archive = openArchiveWithDemo();
        String name = ((ContentValues) TrackTable.listTracks().get(0)).getAsString("filename");
        archive.findViewById(ToolbarIds.thirdButton).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(ViewIds.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TrackTable.listTracks().isEmpty());
        assertFalse(new File(StorageUtils.getExternalDir(), name).exists());
        assertFalse(archive.findViewById(ToolbarIds.firstButton).isEnabled());
    }
}
