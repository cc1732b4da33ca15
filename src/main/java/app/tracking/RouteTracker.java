/*
 * Records a drive onto a shared 200 ms time grid held in arrays borrowed from a TripRecorder.
 * Three streams fill the grid independently: GPS fixes pass through LocationProvider, GapFiller,
 * LocationRingBuffer and SplineInterpolator into onPoint; vehicle readings from the Bluetooth
 * manager go to recordPoint; tilt readings go through fillMissedSamples to addSample. Each stream
 * has its own counter indexing the same slots, and getSentCount reports the smallest. Recording
 * begins on a fix after a first fix has been seen and movement above 1 km/h, and the timestamps[0]
 * set at that moment anchors the grid.
 */
package app.tracking;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.bluetooth.BluetoothManager;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import lifecycle.DataListener;
import lifecycle.LifecycleRegistry;
import app.link.WaitDialog;
import app.maxima.MaximaTracker;
import app.obd.VehicleReading;
import app.overlay.TrackActivityController;
import app.overlay.ViewIds;
import listener.MessageDisplay;
import app.track.ReverseGeocodeTask;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

public class RouteTracker implements ConnectionCallback, SplineInterpolator.SplineListener {

	/**
	 * Per-stream cap: 36000 slots of 200 ms is two hours.
	 */
	private static final int MAX_POINTS = 36000;

	private GapFiller gapFiller;
	boolean stopped = false;

	private int sentCount = 0;
	boolean started = false;
	/**
	 * Set when the vehicle or tilt stream reaches the cap; the memory-full message needs both.
	 */
	boolean routeFull = false, eventsFull = false;

	VehicleReading lastPoint;
	private int locationCount = 0;

	private boolean analysisStarted = false;
	private long timeOffset = 0;

	private final MaximaTracker trackWriter;
	private boolean firstFixSeen = false;

	private int sampleCount = 0;

	WaitDialog progressDialog;

	private ReverseGeocodeTask analysisTask;

	public interface TrackListener {
		void onFirstFix();
		void onStart();
		void onResume();
		void onPause();
		void onLocation(Location location);
		void onFinished();
	}

	private int[] flags;
	private float[] bearings;
	private float[] distances;

	private LatLng[] positions;
	long[] timestamps;
	private float[] headings;
	private float[] speeds;
	private short[] rpms;
	private float[] pressures;
	private float[] temperatures;
	private float[] accelX;
	private float[] accelY;
	private short[] auxValuesA;
	private short[] auxValuesB;
	private byte[] gears;
	private byte[] modes;

	final private boolean flollTraktion;

	Activity activity;
	TDMapView mapView;
	TrackListener trackListener;
	ReverseGeocodeTask.LocalityCallback analysisCallback;
	MessageDisplay messages;

	private BluetoothManager routeSession;
	private LocationProvider provider;

	private DataListener sensorListener = new DataListener() {

		@Override
		public void onGValueChanged(final double pitchDegrees, final double rollDegrees) {

			if (stopped)
				return;

			// samples are only recorded while moving
			if (!moving) {
			} else {
				// Roll and negated pitch become the X and Y values of each sample, which is
				// recorded only while moving.
				fillMissedSamples((float) rollDegrees, (float) -pitchDegrees);

			}
		}
	};

	boolean moving = false;
	int routePointCount = 0;
	boolean running = true;

	private DeviceListener deviceListener = new DeviceListener() {

		@Override
		public void onDeviceFound(VehicleReading point) {
			if (stopped)
				return;
			// The first reading above 1 km/h marks moving and skips the pause check. After start,
			// readings at or below 1 km/h pause and faster ones resume, and the listener is called
			// only when the state changes.
			if (!moving && point.getSpeedKmh() > 1)
				moving = true;
			else if (started) {
				if (point.getSpeedKmh() <= 1) {
					if (running)
						trackListener.onPause();
					running = false;
				} else {
					if (!running)
						trackListener.onResume();
					running = true;
				}
			}
		}

		/**
		 * records the reading on the 200 ms sample grid, interpolating
		 * from the previous reading when it is close enough
		 */
		@Override
		public void onDeviceLost(VehicleReading point) {
			if (stopped)
				return;

			// timestamps[0] stays 0 until recording starts, so readings before that are ignored.
			if (timestamps[0] == 0)
				return;

			long now = point.getTimestamp();
			// Time of the next empty vehicle slot; a reading fills at most one slot, and only once
			// it is at or past that time.
			final long timestamp = timestamps[0] + routePointCount * 200L;
			if (lastPoint != null && now >= timestamp) {
				if (timestamp - lastPoint.getTimestamp() > 200) {
					recordPoint(point.getSpeedKmh(), point.getRpm(),
							point.getConsumptionLph(), point.getConsumptionL100km(),
							point.getPowerKw(), point.getTorque(), point.getThrottle(), point.getGear(), point.getRpmSign());
				} else {
					// When the previous reading lies within 200 ms before the slot, speed and rpm
					// are interpolated to the slot time: previous at 1000 ms, slot at 1100 and
					// reading at 1300 give ratio 100/300 ≈ 0.33. The other fields take the new
					// reading.
					float ratio = (float) (timestamp - lastPoint.getTimestamp())
							/ (float) (point.getTimestamp() - lastPoint.getTimestamp());
					float speed_kmh = interpolate(lastPoint.getSpeedKmh(),
							point.getSpeedKmh(), ratio);
					float rpm = interpolate(lastPoint.getRpm(),
							point.getRpm(), ratio);

					recordPoint(speed_kmh, rpm,
							point.getConsumptionLph(), point.getConsumptionL100km(),
							point.getPowerKw(), point.getTorque(), point.getThrottle(), point.getGear(), point.getRpmSign());
				}
			}
			lastPoint = point;

		}

	};

	public RouteTracker(final Activity activity, final MaximaTracker trackWriter, final TripRecorder recorderCallback,
			final TDMapView mapView, final TrackListener trackListener,
			final ReverseGeocodeTask.LocalityCallback analysisCallback, MessageDisplay msg, boolean traktion) {

		// These arrays are the recorder's own, so every write below lands in the TripRecorder.
		flags = recorderCallback.ints;
		positions = recorderCallback.points;
		bearings = recorderCallback.speeds;
		distances = recorderCallback.altitudes;
		timestamps = recorderCallback.timestamps;
		headings = recorderCallback.loads;
		speeds = recorderCallback.torques;
		rpms = recorderCallback.rpms;
		accelX = recorderCallback.accelX;
		accelY = recorderCallback.accelY;
		pressures = recorderCallback.pressures;
		temperatures = recorderCallback.temperatures;
		auxValuesA = recorderCallback.gears;
		auxValuesB = recorderCallback.modes;
		gears = recorderCallback.stateFlags;
		modes = recorderCallback.dataFlags;

		this.trackWriter = trackWriter;
		this.activity = activity;
		this.mapView = mapView;
		this.trackListener = trackListener;
		this.analysisCallback = analysisCallback;
		this.messages = msg;

		routeSession = BaseApplication.getBluetoothManager();
		routeSession.addConnectionCallback(this);
		routeSession.queueRequest(deviceListener,
				new int[]{12, 11, 3, 1, 2}, new int[]{3}, true);

		provider = new LocationProvider(this);

		LifecycleRegistry.register(sensorListener);

		flollTraktion = traktion;
	}

	private void updateSentCount() {
		// Number of slots filled by all three streams: counters of 10, 12 and 8 give 8.
		int max = locationCount < sampleCount ? locationCount : sampleCount;
		sentCount = routePointCount < max ? routePointCount : max;
	}

	@Override
	public void onConnectionStateChanged(ConnectionCallback.ConnectionState connectionState) {
	}

	@Override
	public void onConnecting() {
		// Ends the session: stops the padding, closes the wait dialog and reports finished.
		watchdog.cancel();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		trackListener.onFinished();
	}

	@Override
	public void onReconnecting() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		watchdog.cancel();
	}

	@Override
	public void onCarChanged(CarObject object) {
	}

	@Override
	public void onDisconnected() {
		// After a disconnect, slots keep being filled with empty readings for up to 60 s while a
		// wait dialog shows; onReconnecting cancels this.
		watchdog.start();
		progressDialog = new WaitDialog(activity, .15f, .2f);
	}

	class WatchdogHandler extends Handler {

		long startedAt = -1;
		long deadline = 0;

		void start() {
			startedAt = System.currentTimeMillis();
			deadline = startedAt + 60000L;
			sendEmptyMessageDelayed(0, 200L);
		}

		void cancel() {
			removeMessages(0);
			startedAt = -1;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (startedAt < 0) {
				return;
			}

			if (deadline > System.currentTimeMillis()) {
				// With all values at -1 no value flags are set, although rpmSign -1 still sets
				// 0x200000, and routePointCount advances so the grid keeps time.
				recordPoint(-1, -1, -1, -1, -1, -1, -1, -1, -1);
				sendEmptyMessageDelayed(0, 200L);
			} else {
				// Past the 60 s deadline the session ends without rescheduling.
				trackListener.onFinished();
			}
		}
	}

	WatchdogHandler watchdog = new WatchdogHandler();

	@Override
	public void onPoint(final double latitude, final double longitude,
			final double altitude, final double speed, final int len) {

		// Spline points beyond the cap are dropped; the message appears only when the other two
		// streams are also full.
		if (locationCount >= MAX_POINTS) {
			if (routeFull && eventsFull) {
				messages.showMessage(BaseApplication.getAppContext().getString(ViewIds.memoryFull));
			}

			return;
		}
		LatLng coordinates = new LatLng(latitude, longitude);
		if (!stopped) trackWriter.updateRange((float) altitude);

		// Distance in metres and bearing from the previous point are stored at index
		// locationCount-1, the start of the segment.
		if (locationCount > 0) {
			float[] result = new float[2];
			Location.distanceBetween(positions[locationCount - 1].latitude, positions[locationCount - 1].longitude,
					coordinates.latitude, coordinates.longitude, result);
			distances[locationCount - 1] = result[0];
			bearings[locationCount - 1] = result[1];
		}

		float f = (float)(speed * 3.6); //kmh
		if (speeds[locationCount] > 254) speeds[locationCount] = f;

		positions[locationCount] = coordinates;
		// Points are placed on the grid by index, not by fix time: point n sits at timestamps[0] +
		// n·200 ms.
		timestamps[locationCount] = timestamps[0] + locationCount * 200L;
		headings[locationCount] = (float) altitude - 45;

		// Adds the spline's len code to the slot's flags.
		flags[locationCount] |= len;

		locationCount++;
	}

	public int getSentCount() {
		return sentCount;
	}

	public void addSample(float accX, float accY) {

		if (stopped)
			return;

		if (sampleCount >= MAX_POINTS) {
			eventsFull = true;
			return;
		}

		if (TrackActivityController.isMode(2)) {
			trackWriter.updateAccel(accX, accY, sampleCount);
		}

		accelX[sampleCount] = accX;
		accelY[sampleCount] = accY;
		// 0x100 marks a slot that holds a tilt sample.
		flags[sampleCount] |= 0x100;

		sampleCount++;
	}

	public void recordPoint(final float speed,
							final float rpm,
							final float consumptionLh,
							final float consumption,
							final double power,
							final double torque,
							final float throttle,
							final int gear, int rpmSign) {

		if (!started)
			return;

		if (routePointCount >= MAX_POINTS) {
			routeFull = true;
			return;
		}

		if (TrackActivityController.isMode(2)) {
			trackWriter.addSample(rpm, speed, (int) power, routePointCount);
		}

		// Negative values mean no data: each field is stored and its flag bit set only when
		// present, so readers must check flags before using a value.
		if (speed >= 0) {
			speeds[routePointCount] = speed;
			flags[routePointCount] |= 0x1000;
		}

		if (rpm >= 0) {
			rpms[routePointCount] = (short) rpm;
			flags[routePointCount] |= 0x2000;
		}

		if (consumptionLh >= 0) {
			pressures[routePointCount] = consumptionLh;
			flags[routePointCount] |= 0x4000;
		}

		// Consumption above 999 is stored as 999.
		if (consumption >= 0 && consumption <= 999) {
			temperatures[routePointCount] = consumption;
			flags[routePointCount] |= 0x8000;
		} else if (consumption > 999) {
			temperatures[routePointCount] = 999;
			flags[routePointCount] |= 0x8000;
		}

		// Power, torque and gear are stored only when flollTraktion was passed as true.
		if (flollTraktion && power >= 0) {
			auxValuesA[routePointCount] = (short) power;
			flags[routePointCount] |= 0x10000;
		}

		if (flollTraktion && torque >= 0) {
			auxValuesB[routePointCount] = (short) torque;
			flags[routePointCount] |= 0x20000;
		}

		if (throttle >= 0) {
			gears[routePointCount] = (byte) throttle;
			flags[routePointCount] |= 0x40000;
		}

		if (flollTraktion && gear >= 0) {
			modes[routePointCount] = (byte) gear;
			flags[routePointCount] |= 0x80000;
		}

		if (rpmSign == 1)
			flags[routePointCount] |= 0x100000;
		else if (rpmSign == -1)
			flags[routePointCount] |= 0x200000;

		routePointCount++;
	}

	protected void onLocationFix(final Location location) {

		if (stopped)
			return;

		// The very first accepted fix only triggers onFirstFix and is not recorded.
		if (!firstFixSeen) {

			firstFixSeen = true;
			trackListener.onFirstFix();

			return;
		}

		if (!moving)
			return;

		// The first fix while moving starts recording: it anchors the grid at the current
		// wall-clock time, stores the offset from fix time, and creates a fresh GapFiller that
		// feeds onPoint.
		if (!analysisStarted) {

			started = true;
			trackListener.onStart();

			analysisStarted = true;
			timestamps[0] = System.currentTimeMillis();
			timeOffset = timestamps[0] - location.getTime();
			gapFiller = new GapFiller(RouteTracker.this);

			analysisTask = new ReverseGeocodeTask(analysisCallback);
			analysisTask.execute(location);

			trackListener.onResume();
		}
		trackWriter.placePending();

		trackListener.onLocation(location);
		// From here each fix flows through GapFiller, the ring buffer and the spline into onPoint.
		gapFiller.onLocation(location);

		updateSentCount();
	}

	/**
	 * Linear blend clamped to the endpoints: f at or below 0 yields a, and f at or above 1 yields
	 * b.
	 */
	float interpolate(float a, float b, float f) {
		final float result;
		if (f >= 1f) {
			result = b;
		} else if (f <= 0f) {
			result = a;
		} else {
			result = a + (b - a) * f;
		}
		return result;
	}

	public void stop() {
		watchdog.cancel();
		stopped = true;
		release();
		// onPoint keeps appending positions after stop, apart from the range update, so the points
		// flushed here are still recorded.
		if (gapFiller != null)
			gapFiller.stop();

		updateSentCount();
	}

	/**
	 * The references nulled here make a second call skip those steps.
	 */
	public void release() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (routeSession != null) {
			routeSession.stopDiscovery();
			routeSession.removeConnectionCallback(this);
			routeSession = null;
		}

		if (analysisTask != null) {
			analysisTask.cancel(true);
			analysisTask = null;
		}

		LifecycleRegistry.unregister(sensorListener);

		if (provider != null) {
			provider.stop();
			provider = null;
		}
	}

	/**
	 * Keeps tilt samples on the grid: each fully elapsed 200 ms slot before now is padded with a
	 * zero sample, then the real values take the next slot. Example: with five samples taken and
	 * now 1450 ms after the origin, zeros fill the slots at 1000 and 1200 ms, and the real sample
	 * lands at 1400.
	 */
	void fillMissedSamples(float rollDegrees, float pitchDegrees) {

		if (timestamps[0] == 0)
			return;

		long now = System.currentTimeMillis();
		long timestamp = (sampleCount * 200L) + timestamps[0];
		// If now is earlier than the next slot, that slot is not due yet and the reading is
		// dropped.
		if (timestamp == 0 || now < timestamp)
			return;

		while (now - timestamp >= 200) {
			timestamp += 200;
			addSample(0, 0);
		}
		addSample(rollDegrees, pitchDegrees);
	}
}
