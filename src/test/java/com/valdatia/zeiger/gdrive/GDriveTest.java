/*
 * Tests the G-force screen against a Robolectric accelerometer. setUp marks the app activated,
 * makes peaks stay until reset, builds a vehicle profile and registers one accelerometer. Each
 * test then builds GDrive and pushes readings in batches through feed. It checks the dials' texts
 * and progress, the peak popup and its reset, the beeper's playbacks, and the screen closing
 * itself when the app is not activated.
 */
package com.valdatia.zeiger.gdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.application.BaseApplication;
import app.prefs.PrefRegistry;
import app.ui.SoundIds;
import app.ui.SoundPlayer;

import com.valdatia.bmw.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GDriveTest {
    SensorManager sensors;
    Sensor accelerometer;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The state a successful activation leaves; GDrive closes itself without it.
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        // Peaks are held until reset (any other display duration than 18, 19 or 21).
        PrefRegistry.GdPrefs.displayDurationMax.setValue(0);
        BaseApplication.createVehicleProfile(false);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Every test builds GDrive only after this, so the accelerometer already exists when the
        // screen starts.
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Sends n accelerometer events (phone axes, m/s², display not rotated): the hub averages 21. */
    void feed(float x, float y, float z, int n) {
        // Sends the same reading n times, so with n = 21 the averaged value equals it; timestamps
        // restart at 0 for every batch.
        for (int i = 0; i < n; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{x, y, z}).setTimestamp(i).build());
    }

    void tap(View view, float x, float y) {
        // The view is drawn once at its laid-out size before the touch; the up event follows the
        // down by 50 ms at the same point, making a tap.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void accelerometerShowsLateralLeftAndLongitudinalRight_andTapSwitchesUnit() {
        GDrive gdrive = Robolectric.buildActivity(GDrive.class).setup().get();
        // Screen x is the lateral axis (sign turned), screen z the longitudinal one.
        feed(-4.903325f, 0f, 2.941995f, 21);

        // Lateral starts in g, longitudinal in m/s² (the units' defaults).
        assertEquals("0.5", gdrive.leftDialData.getLowerText());
        assertEquals("2.9", gdrive.rightDialData.getLowerText());
        // Progress maps -12..12 m/s² onto 0..1. The lateral sign is turned, so -4.903325 gives
        // (4.903325 + 12) / 24 = 0.704. Because 4.903325 m/s² is 0.5 g, the left dial shows "0.5".
        assertEquals((4.903325 + 12) / 24, gdrive.leftDialData.getProgress(), 1e-4);
        // The longitudinal progress also turns the sign, so 2.941995 gives (12 - 2.941995) / 24 =
        // 0.377, while its text stays "2.9".
        assertEquals((-2.941995 + 12) / 24, gdrive.rightDialData.getProgress(), 1e-4);

        // A tap in the middle of the left dial switches the lateral unit to m/s².
        int side = Math.min(gdrive.leftDial.getWidth(), gdrive.leftDial.getHeight());
        tap(gdrive.leftDial, side / 2f, side / 2f);
        // Only the lateral unit changes: the same 4.903325 m/s² now reads "4.9", and the right
        // dial is untouched.
        assertEquals("4.9", gdrive.leftDialData.getLowerText());
        assertEquals("2.9", gdrive.rightDialData.getLowerText());
    }

    @Test
    public void lateralPeakIsKeptShownInThePopupAndResetByTheResetButton() {
        GDrive gdrive = Robolectric.buildActivity(GDrive.class).setup().get();
        View popup = gdrive.findViewById(R.id.maxPopup);

        feed(-9f, 0f, 0f, 21);   // 9 m/s² to the side, above the popup threshold of 7
        feed(0f, 0f, 0f, 21);    // back to 0
        // Advances the main looper so the popup's posted updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("0.0", gdrive.leftDialData.getLowerText());
        // The current value is back at 0, but the upper text keeps the peak: 9 m/s² is 0.92 g,
        // shown as "0.9".
        assertEquals("0.9", gdrive.leftDialData.getUpperText());
        assertEquals(View.VISIBLE, popup.getVisibility());

        int side = Math.min(gdrive.leftDial.getWidth(), gdrive.leftDial.getHeight());
        // Tapping at 37% across and 90% down the left dial hits the reset button, which clears the
        // held peak.
        tap(gdrive.leftDial, side * 0.37f, side * 0.9f);
        assertEquals("0.0", gdrive.leftDialData.getUpperText());
    }

    @Test
    public void shockBeeperFollowsTheLongitudinalAxis() throws Exception {
        Robolectric.buildActivity(GDrive.class).setup();
        Field field = SoundPlayer.class.getDeclaredField("pool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
        // Real time passes here because the looper's clock does not drive the debounce.
        Thread.sleep(500);   // the detector's debounce runs on the wall clock

        // A 6 m/s² reading is about 0.61 g. On the lateral axis it must stay silent; the same
        // force along the car must beep.
        feed(-6f, 0f, 0f, 21);   // 0.6 g sideways only
        assertTrue(pool.getResourcePlaybacks(SoundIds.alertSound).isEmpty());
        feed(0f, 0f, 6f, 21);    // 0.6 g along the car
        assertFalse(pool.getResourcePlaybacks(SoundIds.alertSound).isEmpty());
    }

    @Test
    public void closesAfterAMinuteWhenNotActivated() {
        PrefRegistry.GeneralPrefs.ready.setValue(false);
        GDrive gdrive = Robolectric.buildActivity(GDrive.class).setup().get();
        // Sixty-one seconds is just past the one-minute limit for an activity that is not
        // activated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(gdrive.isFinishing());
    }
}
