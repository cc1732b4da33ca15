/*
 * Process-wide singleton that stores the shared test-drive status: the current MeasureState, the
 * selected TestMode and ViewMode, the view listener and gauge renderer, three reading points, a
 * fixed array of result slots and many display settings. getInstance creates it lazily, and
 * getController and getTracker return that same instance. reset drops the references and the
 * instance itself, so the next getInstance starts from the field defaults. Most members are plain
 * setters and getters for the measurement logic; accept and getResult check an index into the
 * result slots.
 */
package com.valdatia.testdrive;

import app.measure.MeasurementRecord2;
import app.obd.VehicleReading;

import app.sound.SoundController;
import controller.ResultSource;
import controller.StatusListener;
import controller.TrackController;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Singleton holding the state of the current test drive.
 */
public class MeasurementState implements ResultSource, TrackController {

    /**
     * Stages of a run. TrackData's reading handler moves from NOT_CONNECTED to UPDATING. From
     * START_REQUESTED it steps through START_PENDING, START_ENABLED, MEASURING_STARTED, MEASURING,
     * MEASURING_END, CALCULATING and FINISHED. CANCEL leads back to UPDATING.
     */
    public enum MeasureState {
        NOT_CONNECTED,
        UPDATING,
        START_REQUESTED,
        START_PENDING,
        START_ENABLED,
        MEASURING_STARTED,
        MEASURING,
        MEASURING_END,
        CALCULATING,
        FINISHED,
        CANCEL,

    }

    /**
     * getSettings falls back to BESCHLEUNIGUNG when no mode is set; TrackData creates a different
     * TestDriveState per mode, and SLALOM and DYNOMETER fall into its default branch.
     */
    public enum TestMode {BESCHLEUNIGUNG, ELASTIZITAET, QUARTERMILE, VERZOEGERUNG, CHALLENGE, SLALOM, DYNOMETER}

    public enum ViewMode {Archiv, Messung}

    //----------------------------------------------------------------------------------------------------------------


    private static MeasurementState me;
    /**
     * Sizes the records array, so valid result slots are 0 to 6.
     */
    private static int slotCount = 7;
    public static int startCode = 1;
    public static int stopCode = 2;
    public static int maxCode = 6;
    /**
     * These are initialised from startCode, stopCode and maxCode when the class loads; they copy
     * the values, so later changes to those codes do not reach them.
     */
    public static int recordIndex = startCode;
    public static int bestMeasure = startCode;
    public static int bestSlot = startCode;
    public static int firstBorderSlot = stopCode;
    public static int lastBorderSlot = maxCode;

    /**
     * Liste der im Verlauf erfassten Messpunkte
     */
    public static ArrayList measurePoints = new ArrayList<>();

    /**
     * Callback der View zum Informieren der View über Änderungen
     */
    private StatusListener measureView = null;

    private int offset = 0;
    private int limit = 51;
    private int rowCount = 20;
    private int columns = 4;
    private int scale = 100;
    private int threshold = 70;
    private int margin = 60;
    private int index = 0;
    private boolean soundEnabled = true;

    /**
     * -1 until setTimestamp is called; TrackData copies it into each saved record.
     */
    private long timestamp = -1;
    private int rate;
    private int phase;
    private int lastValue;
    private boolean flagOn;
    private boolean busy = false;
    private boolean locked = false;
    private boolean aborted = false;
    private int step = 1;
    private boolean paused = false;
    private boolean active = false;
    private boolean enabled = false;
    private boolean waiting = false;
    private boolean ended = false;
    private boolean started = false;
    private boolean finished = false;
    private boolean hasData;
    public static StringBuilder logBuilder;
    /**
     * Result slot that TrackData passes to accept; as a static int it starts at 0 and is not
     * touched by reset.
     */
    public static int measureCount;

    private TestMode mode;
    private ViewMode viewMode;
    private MeasureState state;
    private GaugeRenderer display;
    private android.view.View canvasView;
    boolean ready = false;
    boolean recording = false;

    private android.content.Context context;
    private VehicleReading startPoint;
    private VehicleReading stopPoint;
    private VehicleReading endPoint;
    /**
     * One slot per stored result; reset sets it to null together with dropping the instance, so a
     * fresh instance allocates a new array.
     */
    private MeasurementRecord2[] records = new MeasurementRecord2[slotCount];

    private boolean liveMode, showSpeed, showDistance, showTime, showRpm, showAcceleration, showComparison, showArchive;
    private int curveCount, speedUnit, distanceUnit, brakingUnit, displayUnit, speedUnitCode, distanceUnitCode, accelerationUnitCode;


    /**
     * Private so that instances come only from getInstance.
     */
    private MeasurementState() {
    }

    public static MeasurementState getInstance() {
        // Creates the instance on the first call, and again on the first call after reset.
        if (me == null) {
            me = new MeasurementState();
        }
        return me;
    }

    public static MeasurementState getController() {
        return getInstance();
    }

    public static MeasurementState getTracker() {
        return getInstance();
    }

    /**
     * Clears the instance's context, points, records and listener, plus the static logBuilder,
     * then drops the singleton; returns false when there was none. measurePoints, measureCount and
     * the other static ints keep their values.
     */
    public static boolean reset() {
        if (me != null) {
            me.context = null;
            me.startPoint = null;
            me.stopPoint = null;
            me.endPoint = null;

            me.records = null;
            me.measureView = null;
            me.context = null;
            logBuilder = null;
            me = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setAnalysisActive(boolean b) {
        // Writes the paused field; isPaused does not read it.
        this.paused = b;
    }

    @Override
    public void setRecording(boolean b) {
        // Writes the finished field, not the recording flag.
        this.finished = b;
    }

    @Override
    public TestMode getSettings() {
        // Returns BESCHLEUNIGUNG while no mode has been set.
        return mode == null ? TestMode.BESCHLEUNIGUNG : mode;
    }

    @Override
    public void setLastValue(int i) {
        this.lastValue = i;
    }

    @Override
    public void setScale(int value) {
        this.scale = value;
    }

    @Override
    public int getCount() {
        // Returns the value stored by setLastValue.
        return this.lastValue;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean isPaused() {
        // Reads the recording field, which setStarted and setRecording2 both write.
        return this.recording;
    }

    @Override
    public void setFlagOn(boolean flagOn) {
        this.flagOn = flagOn;
    }

    @Override
    public void setMode(TestMode m) {
        mode = m;
    }

    @Override
    public void setColumns(int x) {
        this.columns = x;
    }

    @Override
    public void setCallback(VehicleReading value) {
        // Stores the point as stopPoint; TrackData calls this with every filtered speed reading.
        this.stopPoint = value;
    }

    @Override
    public void setSoundEnabled(boolean value) {
        this.soundEnabled = value;
        // Turning sound off also stops any playback through SoundController at once.
        if (!this.soundEnabled) {
            SoundController.stop();
        }
    }

    @Override
    public void setCanvasView(View value) {
        this.canvasView = value;
    }

    @Override
    public int getHistoryMode() {
        // Returns the value stored by setRate.
        return this.rate;
    }

    @Override
    public GaugeRenderer getTrack() {
        return this.display;
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public void setDisplay(GaugeRenderer drawer) {
        this.display = drawer;

    }

    @Override
    public boolean accept(MeasurementRecord2 record, int index) {
        // Holds the instance lock while writing a slot; an index outside 0 to 6 (for example
        // measureCount 7) stores nothing and returns false, and the record is dropped.
        synchronized (this) {
            if (index >= 0 && index < records.length) {
                records[index] = record;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public StatusListener getMeasureView() {
        return this.measureView;
    }

    @Override
    public void setRate(int i) {
        this.rate = i;
    }

    @Override
    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void setState(MeasureState state) {
        // Any state is accepted; no transition order is checked here.
        this.state = state;
    }

    @Override
    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public MeasureState getState() {
        return this.state;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setStarted(boolean flag) {
        // Sets the recording flag, the same field setRecording2 writes and isPaused returns.
        this.recording = flag;
    }

    @Override
    public int getPhase() {
        return phase;
    }

    @Override
    public long getTimestampValue() {
        return this.timestamp;
    }


    @Override
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    @Override
    public void setEnded(boolean ended) {
        this.ended = ended;

    }

    @Override
    public void setViewMode(ViewMode mode) {
        this.viewMode = mode;

    }

    @Override
    public void setRecording2(boolean set) {
        this.recording = set;
    }

    @Override
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    @Override
    public void setEnabled(boolean flag) {
        this.enabled = flag;

    }

    /**
     * Returns the stored record, or the first slot if the index is out of range.
     */
    @Override
    public MeasurementRecord2 getResult(int index) {
        // Not synchronized with accept; the fallback slot 0 is itself null until a record has been
        // stored there.
        if (index >= 0 && index < records.length) {
            return records[index];
        } else return records[0];
    }

    @Override
    public void setPhase(int position) {
        this.phase = position;
    }

    @Override
    public android.content.Context getContext() {
        return this.context;
    }

    @Override
    public void setEndPoint(VehicleReading point) {
        this.endPoint = point;
    }

    @Override
    public void attachCallback(VehicleReading position) {
        // Stores the point as startPoint; TrackData calls this when measuring actually begins.
        this.startPoint = position;
    }

    @Override
    public ViewMode getMode() {
        return this.viewMode;
    }

    @Override
    public void setTrack(StatusListener listener) {
        // Sets the listener returned by getMeasureView.
        this.measureView = listener;
    }

    @Override
    public void setLiveMode(boolean on) { liveMode = on; }

    @Override
    public void setShowSpeed(boolean on) { showSpeed = on; }

    @Override
    public void setShowDistance(boolean on) { showDistance = on; }

    @Override
    public void setShowTime(boolean on) { showTime = on; }

    @Override
    public void setShowRpm(boolean on) { showRpm = on; }

    @Override
    public void setShowAcceleration(boolean on) { showAcceleration = on; }

    @Override
    public void setShowComparison(boolean on) { showComparison = on; }

    @Override
    public void setShowArchive(boolean on) { showArchive = on; }

    @Override
    public void setCurveCount(int count) { curveCount = count; }

    @Override
    public void setSpeedUnit(int code) { speedUnit = code; }

    @Override
    public void setDistanceUnit(int code) { distanceUnit = code; }

    @Override
    public void setBrakingUnit(int code) { brakingUnit = code; }

    @Override
    public void setDisplayUnit(int code) { displayUnit = code; }

    @Override
    public void setSpeedUnitCode(int code) { speedUnitCode = code; }

    @Override
    public void setDistanceUnitCode(int code) { distanceUnitCode = code; }

    @Override
    public void setAccelerationUnitCode(int code) { accelerationUnitCode = code; }
}
