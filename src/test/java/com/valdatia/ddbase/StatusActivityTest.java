/*
 * Drives the status activity through the provider states of Robolectric's shadow LocationManager,
 * with StartupApplication.initialize run before each activity is built. In the first test a GPS
 * fix arrives, and the GPS row must switch to its ready text. The data row must read a fixed
 * connected text, and the action button must finish the activity. In the second test GPS is
 * switched off before start-up. A visible settings button must then open a dialog whose positive
 * button launches the system location settings.
 */
package com.valdatia.ddbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.base.StartupApplication;
import app.base.ViewIds;

import com.valdatia.bmw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    @Test
    public void rowsFollowTheGpsAndTheCloseButtonCloses() {
        Context app = RuntimeEnvironment.getApplication();
        StartupApplication.initialize(app);
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        TextView gps = status.findViewById(ViewIds.gps_text);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // simulateLocation hands the fix to the registered listeners. idle then runs whatever they
        // posted to the main thread, so the row text is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_ready), gps.getText().toString());
        // the host's mobile data network
        assertEquals("Data connected", ((TextView) status.findViewById(ViewIds.data_text)).getText().toString());

        status.findViewById(ViewIds.action_button).performClick();
        assertTrue(status.isFinishing());
    }

    @Test
    public void withTheGpsOffItsButtonOpensTheLocationSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // GPS is disabled before initialize and setup, so it is already off when the activity
        // first starts. Disabling it later would test a change of state instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartupApplication.initialize(app);
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_disabled), ((TextView) status.findViewById(ViewIds.gps_text)).getText().toString());
        View settings = status.findViewById(ViewIds.gps_settings_button);
        assertEquals(View.VISIBLE, settings.getVisibility());

        settings.performClick();
        // The settings button only shows a dialog. Its positive button starts the settings screen,
        // which getNextStartedActivity then takes from the activity shadow's queue of started
        // intents.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(status).getNextStartedActivity().getAction());
    }
}
