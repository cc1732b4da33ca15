package lifecycle;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import com.valdatia.basic.ringspeicher.RingSpeicherFloat;
import app.prefs.PrefRegistry.GServicePrefs;
import app.prefs.PrefValue;

import java.util.ArrayList;

/**
 * Averages each accelerometer axis over the last BUFFERSIZE samples and passes the means plus the
 * stored calibration offsets to every listener on every sensor event.
 */
class GCalc implements SensorEventListener, PrefValue.ChangeListener {

	private static final int BUFFERSIZE = 21;
	
	/**
	 * Each sample is clamped to plus or minus 2 g (about 19.6 m/s²) before it is buffered, so one
	 * jolt cannot dominate the 21-sample average.
	 */
	private static final float deckelgrenze = SensorManager.GRAVITY_EARTH*2;

	/* *************************************************************** */
	/* genutzte Objekte */
	/* *************************************************************** */
	SensorManager sensorManager;

	private RingSpeicherFloat yBuffer;
	private RingSpeicherFloat zBuffer;

	ArrayList<DataListener> listeners;
	
	/* *************************************************************** */
	/* Konstruktor */
	/* *************************************************************** */
	public GCalc(Context context, ArrayList<DataListener> listeners) {
		this.listeners = listeners;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		GServicePrefs.calibrationLongitudinal.addListener(this);
		GServicePrefs.calibrationTransverse.addListener(this);

		// kalibrierwerte setzen
		z_kalib = GServicePrefs.calibrationLongitudinal.getValue();
		y_kalib = GServicePrefs.calibrationTransverse.getValue();


		yBuffer = new RingSpeicherFloat(BUFFERSIZE);
		zBuffer = new RingSpeicherFloat(BUFFERSIZE);
	}

	

	/* *************************************************************** */
	/* Start bzw Stopmethoden */
	/* *************************************************************** */
	boolean running = false;

	/**
	 * Registers only once. Repeated calls while running do nothing, so LifecycleRegistry can call this on
	 * every listener registration.
	 */
	void start() {
		if (!running) {
			running = true;
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}


	/**
	 * Clearing both buffers keeps a later start from averaging in stale samples.
	 */
	void stop() {
		sensorManager.unregisterListener(this);
		yBuffer.reset();
		zBuffer.reset();
		running = false;
	}

	/* *************************************************************** */
	/* Beschleunigungssensor */
	/* *************************************************************** */
	static final int[][] axisSwap = { { 1, -1, 0, 1 }, { -1, -1, 1, 0 }, { -1, 1, 0, 1 }, { 1, 1, 1, 0 } };

	private float y_kalib = 0;		//quer
	private float z_kalib = 0;		//längs

	/**
	 * Reused for every event instead of being allocated per sample.
	 */
	final float[] screenVecs = new float[3];

	private Display display;



	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {




			// Rotate the physical accelerometer vector to the rotation of the
			// phone. //Achsen je nach Rotation tauschen

			canonicalOrientationToScreenOrientation(display.getRotation(), event.values, screenVecs);
			// display - Display; event.values [x,y,z (google dok)]
			// screenVecs - float[] in which to write the screen vectors

			// Z-Wert nimmt mit nach-oben-Lage zu, Y-Wert nimmt mit nach-rechts-Lage zu
			// der Positive Y-Wert soll ausserdem aber nach unten zeigen

			yBuffer.add(Math.min( deckelgrenze, Math.max( -deckelgrenze, -screenVecs[0] ) ) );
			zBuffer.add( Math.min(deckelgrenze, Math.max(-deckelgrenze, screenVecs[2])) );

			// mittlere g-frames senden
			for (DataListener g : listeners) {
				// Values are in the accelerometer's m/s², not divided by gravity. Longitudinal (z)
				// is passed first and lateral (y) second.
				g.onGValueChanged(zBuffer.getMittelwert() + z_kalib, yBuffer.getMittelwert() + y_kalib);
			}
		}
	}

	/**
	 * Rows of axisSwap are indexed by Display.getRotation(), which is 0 to 3. r[0] and r[1] are
	 * signs, and r[2] and r[3] are source axes. For example, rotation 1 gives screen x =
	 * -canonical y and screen y = -canonical x. z is never swapped.
	 */
	static void canonicalOrientationToScreenOrientation(int displayRotation, float[] canVec, float[] screenVec) {
		final int[] r = axisSwap[displayRotation];
		screenVec[0] = r[0] * canVec[r[2]];
		screenVec[1] = r[1] * canVec[r[3]];
		screenVec[2] = canVec[2];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nichts
	}


	@Override
	public void onChanged(PrefValue pref) {
		// Both keys are registered in the constructor. A new offset applies from the next sensor
		// event.
		if (pref.equals(GServicePrefs.calibrationTransverse))
			y_kalib = GServicePrefs.calibrationTransverse.getValue();
		else if (pref.equals(GServicePrefs.calibrationLongitudinal))
			z_kalib = GServicePrefs.calibrationLongitudinal.getValue();
	}
}
