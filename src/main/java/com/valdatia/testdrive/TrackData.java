/*
 * Drives a test-drive measurement from incoming vehicle readings. The constructor subscribes to
 * the Bluetooth manager, the lifecycle registry and GPS. Each speed reading is filtered, passed to
 * the current TestDriveState, and then used to advance the MeasureState held in the shared
 * MeasurementState. Acceleration values arrive through onGValueChanged into a sliding window, and
 * GPS fixes into lastLocation; while a run is recorded, a snapshot of both is stored next to each
 * point. A completed run becomes a MeasurementRecord2 in the shared slots and the database, while
 * CANCEL or a lost connection resets the run; release undoes the subscriptions.
 */
package com.valdatia.testdrive;

import app.measure.AcceleratingState;
import app.measure.BrakingState;
import app.measure.CoastingState;
import app.measure.DeceleratingState;
import app.measure.DelayedWindowCheck;
import app.measure.FrontLinearInterpolator;
import app.measure.LastSegmentInterpolator;
import app.measure.MeasurementDao;
import app.measure.MeasurementRecord2;
import app.measure.NarrowWindowCheck;
import app.measure.RearLinearInterpolator;
import app.measure.RisingWindowCheck;
import app.measure.RollingPointBuffer;
import app.measure.SampleFactory;
import app.measure.SampleSeries;
import app.measure.SlopeProjectionEstimator;
import app.measure.StringIds;
import app.measure.SteadyWindowCheck;
import app.measure.QuadraticFitEstimator;
import app.measure.TestDriveState;
import app.measure.WideWindowCheck;
import app.obd.VehicleReading;
import app.bluetooth.BluetoothManager;
import app.car.CarObject;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.application.BaseApplication;
import device.DeviceStatus;
import app.ui.Toasts;

import lifecycle.DataListener;
import lifecycle.LifecycleRegistry;
import controller.ResultSource;
import controller.TrackController;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a test-drive measurement from the incoming vehicle readings.
 */
public class TrackData implements DeviceListener, ConnectionCallback, DataListener, LocationListener {

    /**
     * Allowed run time in milliseconds from measureStart; checked on every speed reading.
     */
    private final long timeoutMs = 60000;
    /**
     * Cap on readings handled in MEASURING; sampleCount is incremented first, so the 3001st such
     * reading cancels.
     */
    private final int maxSamples = 3000;
    /**
     * Highlight index passed to the track for every mode except VERZOEGERUNG.
     */
    private final int noIndex = -1;
    /**
     * Passed to sendRequest: modesA for page types 1 to 4 and 8, modesB for all other page types.
     */
    private final int[] modesA = new int[]{3, 1};
    private final int[] modesB = new int[]{3};
    /**
     * Last row of the 15-row acceleration window, whose values are snapshotted per point; it is
     * also the highlight index for VERZOEGERUNG.
     */
    private final int lastIndex = 14;
    /**
     * -1000 is the marker that onDeviceFound treats as "no value", so samples carry it until an
     * rpm-only reading has arrived.
     */
    private float lastRpm = -1000.0F;
    private RollingPointBuffer filter = new RollingPointBuffer();
    /**
     * controller and data are the same singleton seen through two interfaces; release sets both to
     * null.
     */
    TrackController controller = MeasurementState.getInstance();
    ResultSource data = MeasurementState.getInstance();
    private LifecycleRegistry locationSource;
    private LocationManager locationManager;
    /**
     * -1 means the timeout is not watched; it is set when a run is created and again when
     * measuring begins.
     */
    private long measureStart;
    /**
     * 0 at startMeasurement, -1 after reset; only MEASURING readings increment it.
     */
    private int sampleCount;
    protected SampleSeries measureResult;
    /**
     * sensorReadings and locations get one entry each per add, so they stay the same length; both
     * are null between reset and the next startMeasurement.
     */
    private ArrayList sensorReadings;
    private ArrayList locations;
    private GeocodeTask geocodeTask;

    Address address;
    Location lastLocation;
    TestDriveState test;

    /**
     * Rows of [-x, y] from onGValueChanged, oldest first; row 14 is the newest.
     */
    private float[][] window = new float[15][2];

    public TrackData() {

        LifecycleRegistry.register(this);

        BluetoothManager bt = BaseApplication.getBluetoothManager();

        // The page type selects which request set is sent; discovery is stopped in both branches
        // before the request.
        int page = bt.getCurrentPage().getType();
        switch (page) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
                bt.stopDiscovery();
                bt.sendRequest(this, null, modesA);
                break;
            default:
                bt.stopDiscovery();
                bt.sendRequest(this, null, modesB);
        }
        bt.addConnectionCallback(this);
        locationManager = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Asks for every GPS fix with no minimum time or distance; onLocationChanged keeps only
        // the latest.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        measureStart = -1;
        // Starting at NOT_CONNECTED makes the first speed reading set the highlight and move to
        // UPDATING.
        controller.setState(MeasurementState.MeasureState.NOT_CONNECTED);
    }

    private void reset() {
        // Cancels a geocode task that is still running so it cannot fill address for a discarded
        // run.
        if (geocodeTask != null) {
            if (geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                geocodeTask.cancel(true);
            }
        }
        measureStart = -1;
        sampleCount = -1;

        // The lists exist only once a test object has been created, so they are cleared only in
        // that case before being set to null.
        if (test != null) {
            test.release();
            sensorReadings.clear();
            locations.clear();
        }
        measureResult = null;
        test = null;
        sensorReadings = null;
        locations = null;
        address = null;
        geocodeTask = null;
        // Requires a measure view on the shared state, since it is called without a null check.
        controller.getMeasureView().onStart2();

    }

    private void finishMeasurement() {

        measureStart = -1;
        // Stops any geocode task still running; an address already found stays in the field and is
        // used below.
        if (geocodeTask != null) {
            if (geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
                geocodeTask.cancel(true);
            }
        }
        geocodeTask = null;


        // Entries may be null when no GPS fix had arrived at the time they were stored.
        Location[] loc_array = new Location[locations.size()];
        int ix = 0;
        Iterator lit = locations.iterator();
        while (lit.hasNext()) {
            loc_array[ix] = (Location) lit.next();
            ix++;
        }

        float[] accArrayX = new float[sensorReadings.size()];
        float[] accArrayY = new float[sensorReadings.size()];
        // Column 1 of each snapshot becomes X and column 0 becomes Y; for example,
        // onGValueChanged(0.5, 0.2) stores [-0.5, 0.2], giving X 0.2 and Y -0.5.
        for (int i = 0; i < sensorReadings.size(); i++) {
            accArrayX[i] = ((float[]) sensorReadings.get(i))[1];
        }
        for (int i = 0; i < sensorReadings.size(); i++) {
            accArrayY[i] = ((float[]) sensorReadings.get(i))[0];
        }

        // -1003 stays in place when the first stored location is null.
        float alt = -1003.0F;
        float dist = -1003.0F;

        if (loc_array[0] != null) {
            // Altitude difference of the first fix minus the last, and the straight-line distance
            // between them, both in metres as returned by Location.
            alt = (float) (loc_array[0].getAltitude() - loc_array[loc_array.length - 1].getAltitude());

            dist = loc_array[0].distanceTo(loc_array[loc_array.length - 1]);
        }

        String lname = "-";
        if (address != null) {
            lname = address.getLocality();
        }
        // getLocality can return null, so the placeholder "-" is restored.
        if (lname == null) {
            lname = "-";
        }

        MeasurementRecord2 record = new MeasurementRecord2(measureResult, accArrayX, accArrayY, alt, dist, controller.getPhase(), controller.getHistoryMode(), controller.getCount(), System.currentTimeMillis(), lname, controller.getTimestampValue(), BaseApplication.getBluetoothManager().getCurrentPage().getFin(), BaseApplication.getBluetoothManager().getCurrentPage().getDisplayName(), -1000);
        // Stores the record in slot measureCount; an out-of-range slot is rejected by accept, and
        // that result is not checked here.
        data.accept(record, MeasurementState.measureCount);

        try {
            // The series is inserted before the measurement; if an insert throws, the rest is
            // skipped and the exception text is shown instead (String.valueOf turns a null message
            // into "null").
            MeasurementDao.insertSeries(record.toSampleValues());
            MeasurementDao.insertMeasurement(record.toContentValues());
            Toasts.showShortToast(controller.getContext(), controller.getContext().getString(StringIds.savedText));
        } catch (Exception ee) {
            Toasts.showShortToast(controller.getContext(), String.valueOf(ee.getMessage()));
        }

    }

    private void startMeasurement() {
        measureResult = new SampleSeries();
        // Each mode gets its own state class with its own estimators and window check; modes
        // without a case fall back to the acceleration setup.
        switch (controller.getSettings()) {
            case BESCHLEUNIGUNG:
                test = new AcceleratingState(new QuadraticFitEstimator(), new FrontLinearInterpolator(), new NarrowWindowCheck(), measureResult);
                break;
            case ELASTIZITAET:
                test = new BrakingState(new LastSegmentInterpolator(), new FrontLinearInterpolator(), new RisingWindowCheck(), measureResult);
                break;
            case QUARTERMILE:
                test = new CoastingState(new QuadraticFitEstimator(), new SlopeProjectionEstimator(), new DelayedWindowCheck(), measureResult);
                break;
            case VERZOEGERUNG:
                test = new DeceleratingState(new RearLinearInterpolator(), new QuadraticFitEstimator(), new WideWindowCheck(), measureResult);
                break;
            case CHALLENGE:
                test = new ChallengeState(new QuadraticFitEstimator(), new FrontLinearInterpolator(), new SteadyWindowCheck(), measureResult);
                break;
            default:
                test = new AcceleratingState(new QuadraticFitEstimator(), new FrontLinearInterpolator(), new NarrowWindowCheck(), measureResult);
                break;
        }

        sensorReadings = new ArrayList<>();
        locations = new ArrayList<>();
        geocodeTask = new GeocodeTask();
        // Reverse geocoding runs in the background during the run and writes the address field.
        geocodeTask.execute(new Context[]{controller.getContext()});

        sampleCount = 0;
        // The timeout starts here and is restarted when measuring actually begins.
        measureStart = System.currentTimeMillis();
        test.setGearNeutral();
    }

    @Override
    public void onDeviceFound(VehicleReading ri) {
        // A reading with rpm but no speed only updates lastRpm, and a reading with neither is
        // ignored; only readings with a speed go on. Example: rpm 2500 with speed -1000 stores
        // 2500 and returns.
        if (ri.getRpm() != -1000.0F && ri.getSpeedKmh() == -1000.0F) {
            lastRpm = ri.getRpm();
            return;
        } else if (ri.getRpm() == -1000.0F && ri.getSpeedKmh() == -1000.0F) {
            return;
        }
        // Combines the reading's time and speed with the last rpm seen, marking the other fields
        // -1000.
        VehicleReading sample = SampleFactory.createSample(ri.getTimestamp(), lastRpm, ri.getSpeedKmh(), -1000.0F, -1000.0F, -1000.0F, -1000);
        VehicleReading point = filter.push(sample);
        // Each filtered point becomes the shared stopPoint.
        data.setCallback(point);

        // Setting CANCEL here means the switch below runs the cancel branch within this same call.
        if (measureStart != -1 && System.currentTimeMillis() - measureStart > timeoutMs) {
            Toasts.showShortToast(controller.getContext(), controller.getContext().getString(StringIds.timeoutText));
            controller.setState(MeasurementState.MeasureState.CANCEL);
        }
        // A test object exists from START_REQUESTED until reset, so points are fed to it and
        // logged in measurePoints only during that time.
        if (test != null) {
            test.shiftPoint(point);
            MeasurementState.measurePoints.add(point);
        }

        switch (controller.getState()) {
            case MEASURING: // Zeichnen bis übergeschwitched wird
                sampleCount++;
                // Cancelling ends this branch at once; the CANCEL branch runs on the next reading.
                if (sampleCount > maxSamples) {
                    Toasts.showShortToast(controller.getContext(), controller.getContext().getString(StringIds.tooManySamplesText));
                    controller.setState(MeasurementState.MeasureState.CANCEL);
                    break;
                }
                if (test.checkInWindow()) {
                    test.recordPoint(point);
                    test.showSpeedHint();
                    // Row 14 is changed in place by onGValueChanged, so it is cloned to freeze the
                    // current values for this point.
                    sensorReadings.add(window[lastIndex].clone());
                    locations.add(lastLocation);
                    test.updateSpeedGauge();


                } else {
                    // Leaving the window above the target ends the run normally; leaving it any
                    // other way cancels with the out-of-range message.
                    if (test.checkAbove()) {
                        controller.setState(MeasurementState.MeasureState.MEASURING_END);
                    } else {

                        Toasts.showShortToast(controller.getContext(), controller.getContext().getString(StringIds.outOfRangeText));
                        controller.setState(MeasurementState.MeasureState.CANCEL);
                        break;
                    }
                }
                break;
            case MEASURING_STARTED: // Warten bis übergeschwitched wird
                // Until checkAlways passes, each reading shows the targetHigh toast again.
                if (test.checkAlways()) {
                    controller.getMeasureView().onResume2();
                    test.showSpeedHint();
                    data.attachCallback(point);

                    test.recordPoint(point);

                    // The start point is recorded together with two snapshot pairs.
                    sensorReadings.add(window[lastIndex].clone());
                    locations.add(lastLocation);

                    sensorReadings.add(window[lastIndex].clone());
                    locations.add(lastLocation);

                    // ab jetzt timeOut überwachen
                    measureStart = System.currentTimeMillis();
                    controller.setState(MeasurementState.MeasureState.MEASURING);
                } else {
                    Toasts.showShortToast(controller.getContext(), controller.getContext().getString(StringIds.targetHighText));

                    test.noop();
                }
                break;
            // Holds the gear, extrapolates forward and stores one last snapshot; CALCULATING is
            // handled on the next reading.
            case MEASURING_END:

                test.setGearHold();
                test.extrapolateForward();
                sensorReadings.add(window[lastIndex].clone());
                locations.add(lastLocation);
                controller.setState(MeasurementState.MeasureState.CALCULATING);
                break;
            case START_ENABLED: // Warten bis übergeschwitched wird
                // When checkRising passes, points gathered while waiting are cleared from
                // measureResult before the start point is recorded.
                if (test.checkRising()) {
                    // Punkte reseten
                    measureResult.clear();
                    controller.getTrack().updateColors(true);

                    //aktuelles Startgrad ins Feld
                    test.recordPoint(point);

                    sensorReadings.add(window[lastIndex].clone());
                    locations.add(lastLocation);

                    controller.getMeasureView().onComplete();
                    controller.setState(MeasurementState.MeasureState.MEASURING_STARTED);
                } else {
                    controller.getMeasureView().onStop2();
                    test.showReachedHint();

                }
                break;
            case START_REQUESTED:
                // Creates the run's test object; the shiftPoint above went to no test or to the
                // previous one, so the current point is given to the new test here.
                startMeasurement();
                test.shiftPoint(point);
                test.setGearNeutral();
                controller.getTrack().setAllLamps(false);
                controller.getMeasureView().onToggle(false);
                controller.setState(MeasurementState.MeasureState.START_PENDING);
                controller.getMeasureView().onResume2();
                controller.getMeasureView().onError("--");
                break;
            case START_PENDING: // Warten bis der Punkt set ready unterschritten wurde
                // Waits until the test reports the speed below its start condition, then enables
                // the start.
                if (test.checkBelow()) {
                    controller.setState(MeasurementState.MeasureState.START_ENABLED);
                } else {
                    controller.getMeasureView().onStop2();
                    test.showTargetHint();
                }
                break;
            // Idle; nothing advances until the state is changed from outside this handler.
            case UPDATING:
                break;
            case NOT_CONNECTED:
                if (controller.getSettings() != MeasurementState.TestMode.VERZOEGERUNG) {
                    controller.getTrack().setHighlightIndex(noIndex);
                } else {
                    controller.getTrack().setHighlightIndex(lastIndex);
                }
                controller.setState(MeasurementState.MeasureState.UPDATING);
                break;

            // Updates the view, puts the test in neutral, drops the run through reset, clears
            // measurePoints and returns to UPDATING.
            case CANCEL: // Gehe zurück zu update, zurücksetzen

                controller.getTrack().updateColors(false);
                controller.getMeasureView().onStop2();
                controller.getMeasureView().onComplete();
                controller.getMeasureView().onConnect();
                controller.getMeasureView().onRefresh();
                test.setGearNeutral();
                controller.getMeasureView().onToggle(true);
                this.reset();
                MeasurementState.measurePoints.clear();
                controller.getMeasureView().onReset();
                controller.getMeasureView().onStop2();
                controller.setState(MeasurementState.MeasureState.UPDATING);
                break;
            case CALCULATING:
                // Shows the result, saves it through finishMeasurement, then stays in FINISHED,
                // which ignores further readings.
                test.showResult(measureResult);
                this.finishMeasurement();
                controller.setState(MeasurementState.MeasureState.FINISHED);
                controller.getMeasureView().onUpdate();
                break;
            case FINISHED:
                break;
        }
    }

    public void onStarted() {
    }

    public void onStopped() {
    }

    public void onResumed() {
    }

    public void onStatusChanged(DeviceStatus status) {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onCarChanged(CarObject currentCar) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the newest fix is kept; snapshots take whatever value is current, which is null
        // before the first fix.
        lastLocation = location;
    }

    @Override
    public void onDeviceLost(VehicleReading reading) {

    }

    public void release() {
        // Undoes the constructor's subscriptions and sets controller, data and window to null, so
        // no further callbacks may reach this object afterwards.
        BaseApplication.getBluetoothManager().stopDiscovery();
        BaseApplication.getBluetoothManager().removeConnectionCallback(this);
        LifecycleRegistry.unregister(this);
        locationManager.removeUpdates(this);
        controller = null;
        data = null;
        locationSource = null;
        locationManager = null;
        window = null;
    }

    /**
     * @param state new constant of ConnectionState
     */
    @Override
    public void onConnectionStateChanged(ConnectionCallback.ConnectionState state) {
        int page;

        // Losing the vehicle connection, or having only the Bluetooth link, cancels the view state
        // and run the same way: back to NOT_CONNECTED, highlight reset, measurePoints cleared and
        // the run reset.
        switch (state) {
            case keine_verbindung:
                controller.setState(MeasurementState.MeasureState.NOT_CONNECTED);
                controller.getTrack().updateColors(false);
                controller.getMeasureView().onStop2();
                controller.getMeasureView().onComplete();
                controller.getMeasureView().onConnect();
                controller.getMeasureView().onRefresh();
                if (controller.getSettings() != MeasurementState.TestMode.VERZOEGERUNG) {
                    controller.getTrack().setHighlightIndex(noIndex);
                } else {
                    controller.getTrack().setHighlightIndex(lastIndex);
                }
                controller.getMeasureView().onToggle(true);
                MeasurementState.measurePoints.clear();
                controller.getMeasureView().onReset();
                controller.getMeasureView().onStop2();
                this.reset();
                break;
            case nur_bluetooth:
                controller.setState(MeasurementState.MeasureState.NOT_CONNECTED);
                controller.getTrack().updateColors(false);
                controller.getMeasureView().onStop2();
                controller.getMeasureView().onComplete();
                controller.getMeasureView().onConnect();
                controller.getMeasureView().onRefresh();
                if (controller.getSettings() != MeasurementState.TestMode.VERZOEGERUNG) {
                    controller.getTrack().setHighlightIndex(noIndex);
                } else {
                    controller.getTrack().setHighlightIndex(lastIndex);
                }
                controller.getMeasureView().onToggle(true);
                MeasurementState.measurePoints.clear();
                controller.getMeasureView().onReset();
                controller.getMeasureView().onStop2();
                this.reset();
                break;
            case verbunden_motor_an:
                // With the engine running, the modesA request is sent again for page types 1 to 4
                // and 8; other page types send nothing, and this case then falls through to
                // return.
                page = BaseApplication.getBluetoothManager().getCurrentPage().getType();
                switch (page) {

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                        BaseApplication.getBluetoothManager().stopDiscovery();
                        BaseApplication.getBluetoothManager().sendRequest(this, null, modesA);
                        break;
                }
            default:
                return;
        }
    }

    /**
     * Shifts the sample window and writes the new acceleration values into its last slot.
     */
    @Override
    public void onGValueChanged(double x, double y) {
        // Moves rows 0 to 13 down one place, discarding the oldest row.
        window[0] = window[1];
        window[1] = window[2];
        window[2] = window[3];
        window[3] = window[4];
        window[4] = window[5];
        window[5] = window[6];
        window[6] = window[7];
        window[7] = window[8];
        window[8] = window[9];
        window[9] = window[10];
        window[10] = window[11];
        window[11] = window[12];
        window[12] = window[13];
        // Row 14 keeps the same array object, so its previous values are copied into a new array
        // for row 13 before being overwritten with -x and y.
        float[] f = window[lastIndex];
        window[13] = f.clone();
        f[0] = (float) (x * -1);
        f[1] = (float) (y);

    }


    /**
     * Reverse-geocodes the last known GPS position in the background and writes the first result
     * into the outer address field, which finishMeasurement reads.
     */
    private class GeocodeTask extends AsyncTask {
        public GeocodeTask() {
        }

        protected Boolean geocodeLocation(android.content.Context... args) {
            LocationManager lm = (LocationManager) args[0].getSystemService(android.content.Context.LOCATION_SERVICE);


            Location known = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (known != null) {
                Geocoder geocoder = new Geocoder(args[0]);
                // An IOException leaves address unchanged (null after a reset), and the task
                // returns TRUE whether or not a place was found.
                try {
                    List<Address> list = geocoder.getFromLocation(known.getLatitude(), known.getLongitude(), 1);
                    if (list != null && list.size() > 0) {
                        Address currentLocation = list.get(0);
                        address = currentLocation;
                    }
                } catch (java.io.IOException e) {
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.geocodeLocation((android.content.Context[]) objects);
        }
    }
}
