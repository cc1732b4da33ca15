/*
 * Runs the calibration activity against an accelerometer registered on Robolectric's shadow
 * SensorManager and checks the offsets it stores in GServicePrefs. feed pushes batches of readings
 * to every registered sensor listener, and release sends a touch-up to the calibration view. Each
 * calibration step gets a few readings, a release, then a longer batch, after which that step's
 * offset must be in its preference. Finally, a DataListener registered with LifecycleRegistry must
 * receive corrected values, showing that the stored offsets apply to later readings.
 */
package com.valdatia.gservice.kalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.prefs.PrefRegistry.GServicePrefs;
import lifecycle.DataListener;
import lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class KalibTest {
    SensorManager sensors;
    Sensor accelerometer;

    /**
     * Sends n events with y fixed at 0. The timestamp is the loop index, so every call starts
     * again at 0.
     */
    void feed(float x, float z, int n) {
        for (int i = 0; i < n; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, 0f, z}).setTimestamp(i).build());
    }

    /**
     * A single ACTION_UP at (10, 10), with the same down and event time and no ACTION_DOWN before
     * it.
     */
    void release(KalibView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void twoStepsStoreTheRestOffsetsAndTheHubAppliesThem() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A non-zero value is set before the activity starts, so the 0 asserted after setup shows
        // the activity clears the calibration when it opens.
        GServicePrefs.calibrationLongitudinal.setValue(3f);

        Kalib kalib = Robolectric.buildActivity(Kalib.class).setup().get();
        assertEquals(0f, GServicePrefs.calibrationLongitudinal.getValue(), 0f);

        // Step 1: flat, screen up, reading 9.70 instead of 9.80665.
        feed(0f, 9.70f, 5);
        release(kalib.kalibView);
        feed(0f, 9.70f, 215);
        // Worked number: 9.80665 − 9.70 = 0.10665, the gap between standard gravity and the flat
        // reading, within 1e-4.
        assertEquals(9.80665f - 9.70f, GServicePrefs.calibrationLongitudinal.getValue(), 1e-4f);

        // Step 2: upright; the lateral reading is -0.12 (screen x = 0.12).
        feed(0.12f, 0f, 30);
        release(kalib.kalibView);
        feed(0.12f, 0f, 215);
        // With the screen's x at 0.12, the stored transverse offset must be +0.12. The step must
        // also finish the activity.
        assertEquals(0.12f, GServicePrefs.calibrationTransverse.getValue(), 1e-4f);
        assertTrue(kalib.isFinishing());

        final double[] got = new double[2];
        DataListener listener = new DataListener() {
            @Override public void onGValueChanged(double glangs, double gquer) { got[0] = glangs; got[1] = gquer; }
        };
        LifecycleRegistry.register(listener);
        // Twenty-one readings combine both raw values. With 0.10665 and 0.12 applied, the listener
        // should last see 9.80665 along and 0 across. The listener is removed straight after so it
        // cannot affect other code.
        feed(0.12f, 9.70f, 21);
        LifecycleRegistry.unregister(listener);
        assertEquals(9.80665, got[0], 1e-4);
        assertEquals(0, got[1], 1e-4);
    }
}
