/*
 * Hosts the two-step calibration screen. On creation it inflates the layout, calls
 * setLocked(true), hides the bottom bar and zeroes both stored calibration offsets. It then ties
 * the KalibView's registration in LifecycleRegistry to resume and pause.
 */
package com.valdatia.gservice.kalib;

import app.bluetooth.BaseActivity;

import app.prefs.PrefRegistry;

import lifecycle.LifecycleRegistry;
import app.sensor.CalibLayouts;
import app.sensor.CalibStrings;
import app.sensor.CalibIds;

import android.os.Bundle;
import android.view.View;

public class Kalib extends BaseActivity {

    KalibView kalibView;

    public Kalib() {
        super(CalibStrings.calib_title);
    }

    /**
     * Initializes the kalibration Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateLayout(CalibLayouts.kalib);
        setLocked(true);
        setBottomVisibility(View.GONE);
        PrefRegistry.GServicePrefs.calibrationLongitudinal.setValue(0);
        PrefRegistry.GServicePrefs.calibrationTransverse.setValue(0);

        kalibView = (KalibView) findViewById(CalibIds.kalib_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // reset runs before unregistering, so a measurement in progress is aborted with its toast
        // and must be restarted after resume.
        kalibView.reset();
        LifecycleRegistry.unregister(kalibView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleRegistry.register(kalibView);
    }
}
