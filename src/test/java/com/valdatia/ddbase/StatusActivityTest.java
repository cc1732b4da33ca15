package com.valdatia.ddbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import app.base.StartupApplication;
import app.base.ViewIds;

import com.valdatia.bmw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_ready), gps.getText().toString());

        status.findViewById(ViewIds.action_button).performClick();
        assertTrue(status.isFinishing());
    }
}
