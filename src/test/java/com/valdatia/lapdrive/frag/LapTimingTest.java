/*
 * Checks lap timing by feeding GPS fixes through Robolectric's shadow LocationManager into a
 * LapTime built for a track. The track's start line runs east along 48.0 N from 11.0 to 11.001 E.
 * Fixes come one second apart, and each is followed by a main-looper idle so the listeners have
 * run before the next fix. After the sequence, finish is called on LapTime's logik. The track's
 * best lap is then expected to be 4000 ms long, with a matching display time and positions.
 */
package com.valdatia.lapdrive.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.base.StartupApplication;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.lapdrive.Racetrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LapTimingTest {

    private static void fix(ShadowLocationManager gps, int second, double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setSpeed(20);
        // Both clocks grow one second per step: wall time from a fixed base, elapsed realtime from
        // 0.
        loc.setTime(1_000_000L + second * 1000L);
        loc.setElapsedRealtimeNanos(second * 1_000_000_000L);
        gps.simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLapRunsFromOneCrossingOfTheStartLineToTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StartupApplication.initialize(app);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Racetrack track = new Racetrack("Ring");
        track.start_l = new LatLng(48.0, 11.0);
        track.start_r = new LatLng(48.0, 11.001);
        LapTime display = new LapTime(app, track);

        fix(gps, 0, 47.9999, 11.0005);
        // The latitude goes from 47.9999 to 48.0001 at 11.0005 E, inside the line's span. The
        // crossing lies midway, at 0 + 0.5 s.
        fix(gps, 1, 48.0001, 11.0005);   // crosses the line half way: the lap starts at 0.5 s
        fix(gps, 2, 48.0003, 11.0020);
        // At 11.0020 E the path is east of the line's end at 11.001, so passing 48.0 here must not
        // count as a crossing.
        fix(gps, 3, 47.9997, 11.0020);   // passes the line's latitude beside the line
        fix(gps, 4, 47.9999, 11.0005);
        fix(gps, 5, 48.0001, 11.0005);   // the next crossing, at 4.5 s
        display.logik.finish();

        // Worked number: 4.5 s − 0.5 s = 4000 ms, allowed within 5 ms.
        assertEquals(4000, track.bestlapalltime.getLapTimeMS(), 5);
        assertEquals(track.bestlapalltime.getLapTimeMS(), display.lapfinishtime);
        // one position every 100 ms from start to finish
        assertEquals(41, track.bestlapalltime.getPositions().length);
    }
}
