/*
 * Measures each DynamicDrive mode without a car link by handing samples straight to the measuring
 * screen's tracker. setUp clears the startup flag, initializes the app again and writes the
 * activated-app preferences. It also sets a car as the Bluetooth manager's current page, registers
 * free storage and empties the run tables. The @After method destroys any open measuring screen
 * and clears the flag again. A test picks a menu tile, opens DD_MessungNEW, stands while a start
 * is requested, then drives a Profile in 100 ms steps until MeasurementState reports FINISHED or
 * CANCEL. Saved rows, toasts, speech and follow-up screens are checked afterwards.
 */
package com.valdatia.testdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Rect;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.base.StartupApplication;
import app.car.CarObject;
import app.measure.MeasurementDao;
import app.measure.MeasurementRecord2;
import app.measure.SampleFactory;
import app.measure.StringIds;
import app.measure.ViewIds;
import app.prefs.PrefRegistry;
import app.vehicle.db.DriveDeckDatabase;

import com.valdatia.testdrive.archiv.DD_Archiv;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * DynamicDrive: the menu, each mode measured from a made-up run (readings in 100 ms steps, as the
 * link delivers rpm and speed one by one), the saved run, the result views and the archive.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDriveTest {

    private static final int STEP_MS = 100;
    /**
     * The sample clock in ms. It starts at 1,000,000 and each feed adds STEP_MS, so the fourth
     * feed uses 1,000,300.
     */
    private long time = 1_000_000L;
    /**
     * Taken from the screen by openMeasurement. feed depends on it, so openMeasurement must run
     * before any feed.
     */
    private TrackData tracker;
    private DD_MessungNEW screen;
    private ActivityController<DD_MessungNEW> screenController;
    /**
     * Stays null unless a test registers an accelerometer. When it is set, every feed also sends
     * an event carrying longitudinal as z.
     */
    private Sensor accelerometer;
    private float longitudinal;

    /** A speed profile: km/h at a time in ms since the car starts moving. */
    interface Profile {
        float kmh(long ms);
    }

    @Before
    public void setUp() throws Exception {
        // the start button's step (once per process, so as in a new process): the unit settings,
        // the databases and the car link
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        StartupApplication.initialize(RuntimeEnvironment.getApplication());
        // The state a successful activation leaves (as AktivierungActivity.storeResult writes it).
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        PrefRegistry.GeneralPrefs.dongleMac.setValue("00A0B0C0D0E0");
        // Metric speed and distance keep the profiles' km/h and the asserted metres in the same
        // units as the app's values.
        BaseApplication.getVehicleProfile().speed.setMetric();
        BaseApplication.getVehicleProfile().distance.setMetric();
        // Speech is off by default. The acceleration test switches it on for itself.
        PrefRegistry.GeneralPrefs.speechCheckbox.setValue(false);

        CarObject.Builder b = new CarObject.Builder();
        b.setDisplayName("Test car");
        b.setName("WTESTVIN000000001");
        CarObject car = b.build();
        car.setState(1);
        // The car becomes the Bluetooth manager's current page. The saved rows' VIN and carName
        // are expected from its name and display name.
        BaseApplication.getBluetoothManager().setCurrentPage(car);

        // a phone with 390 MB free
        ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 100_000, 100_000, 100_000);

        MeasurementState.reset();
        MeasurementDao.loadAll();
        // Both run tables are emptied so savedRuns counts only the current test's runs.
        DriveDeckDatabase.getDatabase().delete("DynamicDrive_Verlauf", null, null);
        DriveDeckDatabase.getDatabase().delete("DynamicDrive_Messung", null, null);
    }

    @After
    public void leaveTheMeasurement() throws Exception {
        closeMeasurement();
        // the process ends: the next test's app starts up again
        Field startedUp = StartupApplication.class.getDeclaredField("initialized");
        startedUp.setAccessible(true);
        startedUp.set(null, false);
    }

    // ---------------------------------------------------------------- helpers

    /** Leaves the measurement screen (its stop releases the measurement from the car link). */
    private void closeMeasurement() {
        if (screenController != null) {
            // Set to null after destroy, so a second call, such as the @After after a test already
            // closed the screen, does nothing.
            screenController.pause().stop().destroy();
            screenController = null;
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens DynamicDrive and taps a tile of its grid. */
    private DynamicDrive openMenuAndSelect(int tile) throws Exception {
        DynamicDrive menu = Robolectric.buildActivity(DynamicDrive.class).setup().get();
        DDMenuPanel panel = menu.findViewById(ViewIds.menu_panel);
        Field f = DDMenuPanel.class.getDeclaredField("buttonRects");
        f.setAccessible(true);
        // The tile index picks a rectangle from the panel's private buttonRects. In these tests, 0
        // is acceleration, 1 elasticity, 2 quarter mile, 3 braking and 4 challenge.
        Rect r = ((Rect[]) f.get(panel))[tile];
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // A DOWN then an UP at the centre, 10 ms apart, make a tap. The caller reads any started
        // activity from the menu's shadow.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        return menu;
    }

    private void openMeasurement() throws Exception {
        // Built without an intent. The tests choose the mode in the menu first, which sets it in
        // MeasurementState.
        screenController = Robolectric.buildActivity(DD_MessungNEW.class).setup();
        screen = screenController.get();
        Field f = DD_MessungNEW.class.getDeclaredField("logger");
        f.setAccessible(true);
        // The private logger field is read through reflection and cast to SessionHolder. Its
        // tracker is where feed delivers samples.
        tracker = ((SessionHolder) f.get(screen)).tracker;
    }

    /** One step of the link: an rpm reading, then a speed reading, 100 ms apart from the last. */
    private void feed(float kmh) {
        if (accelerometer != null) {
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0f, 0f, longitudinal}).setTimestamp(time * 1_000_000L).build());
        }
        // Both samples share one timestamp. The 100 ms spacing comes only from the increment that
        // follows them.
        tracker.onDeviceFound(SampleFactory.createSample(time, 3000f, -1000f, -1000f, -1000f, -1000f, 1));
        tracker.onDeviceFound(SampleFactory.createSample(time, -1000f, kmh, -1000f, -1000f, -1000f, 1));
        time += STEP_MS;
        // Idling after each step lets anything the tracker posted to the main thread run before
        // the caller reads the state.
        idle();
    }

    private MeasurementState.MeasureState state() {
        return MeasurementState.getInstance().getState();
    }

    /** Standing at the given speed, then the start is requested as the gauge's start area does. */
    private void standAndRequestStart(float kmh) {
        // Four standing readings, after which the state must already be UPDATING. Three more
        // follow the request.
        for (int i = 0; i < 4; i++) feed(kmh);
        assertEquals(MeasurementState.MeasureState.UPDATING, state());
        screen.onFinish2();
        // without a car connection startMetering only shows a hint, so the request is set as it
        // sets it once connected
        MeasurementState.getInstance().setState(MeasurementState.MeasureState.START_REQUESTED);
        for (int i = 0; i < 3; i++) feed(kmh);
    }

    /** Drives the profile until the run is finished or cancelled (or 60 s have passed). */
    private void drive(Profile p) throws InterruptedException {
        // At most 600 steps of 100 ms. ms counts from the first feed after the request, starting
        // at 0.
        for (long ms = 0; ms < 60_000; ms += STEP_MS) {
            feed(p.kmh(ms));
            MeasurementState.MeasureState s = state();
            if (s == MeasurementState.MeasureState.FINISHED || s == MeasurementState.MeasureState.CANCEL) break;
        }
        feed(p.kmh(60_000));
        // The wait for result 1 happens only after FINISHED, so a cancelled or timed-out drive
        // skips it.
        if (state() == MeasurementState.MeasureState.FINISHED) waitForBestRun();
    }

    private ArrayList<ContentValues> savedRuns() {
        ArrayList<ContentValues> l = MeasurementDao.loadAll();
        // loadAll may return null. It is mapped to an empty list so callers can use size and
        // isEmpty directly.
        return l == null ? new ArrayList<>() : l;
    }

    private void waitForBestRun() throws InterruptedException {
        // At most 200 tries of 10 ms, about 2 s. It does not fail if result 1 never appears;
        // callers assert that themselves where they need it.
        for (int i = 0; i < 200 && MeasurementState.getInstance().getResult(1) == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The phone's GPS reports a fix here. */
    private Location gpsFix(double latitude, double altitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        // Longitude is fixed, so the distance between two fixes depends only on latitude. Altitude
        // varies separately.
        fix.setLongitude(11.5);
        fix.setAltitude(altitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return fix;
    }

    private String toastText() {
        // The app's toast uses its own view, so the text is read from that view's simpleToastText
        // TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(app.ui.ViewIds.simpleToastText))
                .getText().toString();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void acceleration0To100InEightSecondsIsMeasuredSavedAndShown() throws Exception {
        PrefRegistry.DdPrefs.beschlMaxRange.setValue(8);   // end marker on 100 km/h
        PrefRegistry.GeneralPrefs.speechCheckbox.setValue(true);   // speech on
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready
        DynamicDrive menu = openMenuAndSelect(0);
        assertNotNull(menu.findViewById(ViewIds.menu_panel));
        // Tile 0 must set count 1 and the BESCHLEUNIGUNG mode, which the saved row's modus 1 later
        // matches.
        assertEquals(1, MeasurementState.getInstance().getCount());
        assertEquals(MeasurementState.TestMode.BESCHLEUNIGUNG, MeasurementState.getInstance().getSettings());

        // the phone's accelerometer: 3 m/s² along the car
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Sent as z on every accelerometer event in feed. The saved maxAcc is expected to be 3.0.
        longitudinal = 3f;
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(accelerometer);
        openMeasurement();
        assertEquals(0, MeasurementState.getInstance().getPhase());
        // Phase and history mode hold the run's lower and upper bounds, here 0 and 100 km/h. These
        // match borderLeft and borderRight in the saved row.
        assertEquals(100, MeasurementState.getInstance().getHistoryMode());
        standAndRequestStart(0);
        // Worked number: at 12.5 km/h per second the speed reaches 100 km/h at ms = 8000, the 81st
        // step of drive.
        drive(ms -> ms * 100f / 8000f);   // 12.5 km/h per second: 100 km/h after 8.00 s

        assertEquals(MeasurementState.MeasureState.FINISHED, state());
        MeasurementRecord2 run = MeasurementState.getInstance().getResult(MeasurementState.measureCount);
        assertEquals(8000f, run.resultTime(), STEP_MS);
        ArrayList<ContentValues> saved = savedRuns();
        assertEquals(1, saved.size());
        assertEquals(1L, (long) saved.get(0).getAsLong("modus"));
        assertEquals("WTESTVIN000000001", saved.get(0).getAsString("VIN"));
        assertEquals("Test car", saved.get(0).getAsString("carName"));
        assertEquals(3.0, saved.get(0).getAsDouble("maxAcc"), 0.01);
        assertEquals(0L, (long) saved.get(0).getAsLong("borderLeft"));
        assertEquals(100L, (long) saved.get(0).getAsLong("borderRight"));
        assertEquals(run.resultTime(), saved.get(0).getAsDouble("resultTime"), 0.5);
        // The saved toast must be the latest one, so no other toast may follow the save.
        assertEquals(screen.getString(StringIds.savedText), toastText());
        // The info text shows resultTime in seconds with two decimals, such as 8.00. Commas become
        // dots on both sides so the check holds whatever decimal separator the locale uses.
        assertEquals(String.format("%.2f", run.resultTime() / 1000f).replace(',', '.'),
                text(screen, ViewIds.info_text).replace(',', '.'));
        // Speech must say exactly the info text, a space, then the result unit.
        assertEquals(text(screen, ViewIds.info_text) + " " + screen.getString(StringIds.resultUnit),
                shadowOf(speech).getLastSpokenText());

        // result views
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.btn_analyse).getVisibility());
        waitForBestRun();
        assertNotNull(MeasurementState.getInstance().getResult(1));
        // The peak of the run's statistics must equal the 100 km/h target.
        assertEquals(100f, run.getStatistics().getPeak().getMaxValue(), 0.01f);
        assertEquals(run.resultTime(), run.getMaxSpeed(), STEP_MS);

        screen.findViewById(ViewIds.btn_analyse).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DD_Analyse.class.getName(), next.getComponent().getClassName());
        DD_Analyse analyse = Robolectric.buildActivity(DD_Analyse.class, next).setup().get();
        assertTrue(text(analyse, ViewIds.txt_range).contains("100"));

        DD_GrafikProZeit graph = Robolectric.buildActivity(DD_GrafikProZeit.class).setup().get();
        assertNotNull(graph.findViewById(ViewIds.graph_view));
        DD_Vergleich compare = Robolectric.buildActivity(DD_Vergleich.class).setup().get();
        assertFalse(text(compare, ViewIds.title).isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inTheOrientationOfItsManifestEntryTheTilesAndLabelsLieAboveTheBottomBar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, DynamicDrive.class), 0);
        // The manifest pins DynamicDrive to landscape, so the layout is checked under the matching
        // land qualifier.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        // The qualifier is set before buildActivity, so the activity inflates its landscape
        // resources.
        RuntimeEnvironment.setQualifiers("land");
        DDMenuPanel panel = Robolectric.buildActivity(DynamicDrive.class).setup().get().findViewById(ViewIds.menu_panel);
        Field f = DDMenuPanel.class.getDeclaredField("buttonRects");
        f.setAccessible(true);
        // NATIVE graphics gives real measured sizes, so the panel height and the rectangles are
        // not all zero. Each rectangle must end at or above the panel's bottom edge, and the
        // failure message names the rectangle and the height.
        for (Rect r : (Rect[]) f.get(panel))
            assertTrue(r + " in a panel " + panel.getHeight() + " px high", r.bottom <= panel.getHeight());
    }

    @Test
    public void elasticity80To100IsTimedBetweenTheMarkers() throws Exception {
        PrefRegistry.DdPrefs.elastiMinRange.setValue(10);   // 80 km/h
        PrefRegistry.DdPrefs.elastiMaxRange.setValue(8);    // 100 km/h
        openMenuAndSelect(1);
        openMeasurement();
        // For elasticity, the bounds must be 80 and 100 km/h.
        assertEquals(80, MeasurementState.getInstance().getPhase());
        assertEquals(100, MeasurementState.getInstance().getHistoryMode());
        // The first fix, at 500 m, comes before the start is requested.
        Location start = gpsFix(48.1, 500);
        standAndRequestStart(60);
        Location[] end = new Location[1];
        // at 90 km/h the phone has moved 99 m north and 5 m up
        drive(ms -> {
            // Worked number: at ms 3000 the speed is 60 + 30 = 90 km/h, midway between 80 km/h (ms
            // 2000) and 100 km/h (ms 4000). 99 / 111200 degrees is about 99 m of latitude.
            if (ms == 3000) end[0] = gpsFix(48.1 + 99 / 111_200.0, 505);
            return 60f + ms * 10f / 1000f;   // +10 km/h per second: 80 to 100 in 2.00 s
        });

        assertEquals(MeasurementState.MeasureState.FINISHED, state());
        // Worked number: 80 km/h at 2000 ms and 100 km/h at 4000 ms give 2000 ms.
        assertEquals(2000f, MeasurementState.getInstance().getResult(0).resultTime(), STEP_MS);
        ContentValues saved = savedRuns().get(0);
        assertEquals(2L, (long) saved.getAsLong("modus"));
        // The saved distance must equal Location.distanceTo between the two fixes, within 0.1 m.
        assertEquals(start.distanceTo(end[0]), saved.getAsDouble("distanz"), 0.1);
        assertEquals(-5.0, saved.getAsDouble("height"), 0.01);   // start minus end
    }

    @Test
    public void aMeasurementStartsFromTheMenuAfterAnOlderMenuIsDestroyed() throws Exception {
        ActivityController<DynamicDrive> older = Robolectric.buildActivity(DynamicDrive.class).setup();
        DynamicDrive newer = Robolectric.buildActivity(DynamicDrive.class).setup().get();
        // The first menu is destroyed after the second is set up. Selecting in the second must
        // still work after the first one's teardown.
        older.pause().stop().destroy();

        // onSelect is called directly instead of through a touch. Index 2 gives count 3, one more
        // than the index, as indexes 0 and 1 give counts 1 and 2 elsewhere in these tests.
        newer.onSelect(2);   // quarter mile
        assertEquals(3, MeasurementState.getInstance().getCount());
        assertEquals(MeasurementState.TestMode.QUARTERMILE, MeasurementState.getInstance().getSettings());
    }

    @Test
    public void quarterMileFromStandstillIsTimedOverTheDistance() throws Exception {
        PrefRegistry.DdPrefs.quarterDistanceRange.setValue(11);   // 402 m
        openMenuAndSelect(2);
        openMeasurement();
        // In this mode the history mode holds the target distance, 402 m.
        assertEquals(402, MeasurementState.getInstance().getHistoryMode());
        standAndRequestStart(0);
        // 5 m/s² (18 km/h per second): 402 m after sqrt(2 * 402 / 5) = 12.68 s
        drive(ms -> ms * 18f / 1000f);

        assertEquals(MeasurementState.MeasureState.FINISHED, state());
        MeasurementRecord2 run = MeasurementState.getInstance().getResult(0);
        // 12.68 s is allowed within 200 ms, two steps.
        assertEquals(12680f, run.resultTime(), 2 * STEP_MS);
        // The trace's summed distance must be near 402 m, within 10 m.
        assertEquals(402.0, run.trace().getDistance(), 10.0);
        assertEquals(3L, (long) savedRuns().get(0).getAsLong("modus"));
    }

    @Test
    public void brakingFrom100ShowsTheBrakingDistance() throws Exception {
        PrefRegistry.DdPrefs.verzMinRange.setValue(8);   // from 100 km/h
        openMenuAndSelect(3);
        // Counts threads named Timer- before the screen opens, as the baseline for the check at
        // the end of the test.
        long timers = timerThreads();
        openMeasurement();
        assertEquals(100, MeasurementState.getInstance().getPhase());
        // braking has no end marker: a tap beside the gauge strips leaves it hidden
        Messung_GLView gauges = screen.findViewById(ViewIds.gl_view);
        // The rpm needle angle before any tap, taken as the hidden position.
        float hidden = gauges.renderer.getRpmAngle();
        gauges.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        gauges.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Thread.sleep(700);   // a snap would have moved it on the gauge's 20 ms timer by now
        assertEquals(hidden, gauges.renderer.getRpmAngle(), 0f);
        standAndRequestStart(110);
        // 10 m/s² (36 km/h per second) from 110 km/h: 100 to 0 km/h over 27.78² / 20 = 38.6 m
        drive(ms -> Math.max(0f, 110f - ms * 36f / 1000f));

        assertEquals(MeasurementState.MeasureState.FINISHED, state());
        MeasurementRecord2 run = MeasurementState.getInstance().getResult(0);
        // The braking distance must be within 3 m of 38.6 m.
        assertEquals(38.6, run.trace().getDistance(), 3.0);
        assertEquals(4L, (long) savedRuns().get(0).getAsLong("modus"));

        // leaving the screen ends the gauges' animation timers
        closeMeasurement();
        // Waits up to 1 s, in 10 ms steps, for the extra Timer threads to end, since a cancelled
        // timer's thread may end after destroy has returned.
        for (int i = 0; i < 100 && timerThreads() > timers; i++) Thread.sleep(10);
        assertEquals(timers, timerThreads());
    }

    private static long timerThreads() {
        // Counts live threads whose names begin with "Timer-", the default naming java.util.Timer
        // gives its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void challengeFalseStartCancelsTheRun() throws Exception {
        openMenuAndSelect(4);
        openMeasurement();
        standAndRequestStart(0);
        // After the request, a challenge must wait in START_ENABLED rather than start measuring.
        assertEquals(MeasurementState.MeasureState.START_ENABLED, state());
        // moving off while the lamps still count down
        feed(2f);
        // Readings of 2 and 4 km/h during the countdown must drop the state back to UPDATING, show
        // the targetHighText toast and save nothing.
        feed(4f);
        assertEquals(MeasurementState.MeasureState.UPDATING, state());
        assertEquals(screen.getString(StringIds.targetHighText), toastText());
        assertTrue(savedRuns().isEmpty());
    }

    @Test
    public void challengeStartedAfterTheLightsIsMeasured() throws Exception {
        PrefRegistry.DdPrefs.chalMaxRange.setValue(8);   // 100 km/h
        openMenuAndSelect(4);
        openMeasurement();
        standAndRequestStart(0);
        assertEquals(MeasurementState.MeasureState.START_ENABLED, state());
        // idleFor moves the main looper's clock forward 13 s and runs the delayed countdown tasks
        // due by then. Only after that does the drive begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));   // the countdown ends
        drive(ms -> ms * 100f / 8000f);

        assertEquals(MeasurementState.MeasureState.FINISHED, state());
        assertEquals(8000f, MeasurementState.getInstance().getResult(0).resultTime(), STEP_MS);
        ContentValues saved = savedRuns().get(0);
        assertEquals(5L, (long) saved.getAsLong("modus"));
        // The saved row must carry a positive ampelStartTS.
        assertTrue(saved.getAsLong("ampelStartTS") > 0);
    }

    @Test
    public void archiveUsesAndDeletesASavedRun() throws Exception {
        PrefRegistry.DdPrefs.elastiMinRange.setValue(10);
        PrefRegistry.DdPrefs.elastiMaxRange.setValue(8);
        openMenuAndSelect(1);
        openMeasurement();
        standAndRequestStart(60);
        // the first GPS fix comes at 82 km/h, after the run's first point
        drive(ms -> {
            // Worked number: at ms 2200 the speed is 60 + 22 = 82 km/h, just after 80 km/h was
            // passed at ms 2000.
            if (ms == 2200) gpsFix(48.1, 500);
            return 60f + ms * 10f / 1000f;
        });
        assertEquals(1, savedRuns().size());
        waitForBestRun();
        closeMeasurement();
        // The screen is closed and MeasurementState reset, so the archive must fill result 0 again
        // from storage for the assert below.
        MeasurementState.reset();

        DD_Archiv archive = Robolectric.buildActivity(DD_Archiv.class).setup().get();
        assertEquals(View.VISIBLE, archive.findViewById(ViewIds.coverflow).getVisibility());
        // The first entry's time text must end with " s".
        assertTrue(text(archive, ViewIds.tcf00).endsWith(" s"));

        // use: the run's mode and test index are set and the analysis opens with it
        archive.findViewById(ViewIds.buttonRechts).performClick();
        assertEquals(2, MeasurementState.getInstance().getCount());
        assertEquals(MeasurementState.TestMode.ELASTIZITAET, MeasurementState.getInstance().getSettings());
        assertNotNull(MeasurementState.getInstance().getResult(0));
        assertEquals(DD_Analyse.class.getName(),
                shadowOf(archive).getNextStartedActivity().getComponent().getClassName());

        // delete after the confirmation
        archive.findViewById(ViewIds.buttonDelete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Before the positive button is pressed the row must still be saved, so the delete waits
        // for the confirmation.
        assertEquals(1, savedRuns().size());
        confirm.findViewById(app.ui.ViewIds.positiveButton).performClick();
        idle();
        assertTrue(savedRuns().isEmpty());
        // Looking up the series by the run's datum must return null once the run is deleted.
        assertNull(MeasurementDao.loadSeriesFor(MeasurementState.getInstance().getResult(0).datum()));
    }
}
