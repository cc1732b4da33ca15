/*
 * Screen with two acceleration dials: the left one is bound to a LateralGauge and the right one to
 * a LongitudinalGauge, and each gauge wraps its view. Both gauges and the activity join
 * LifecycleRegistry in onStart and leave it in onStop. As a DataListener, the activity feeds
 * longitudinal acceleration into a ShockDetector, gated by the muted and dataEnabled flags, which
 * follow the speech and beep preferences. The screen closes itself after a minute unless the
 * readiness checks pass, and it tears everything down in onPause once finishing.
 */
package com.valdatia.zeiger.gdrive;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.zeiger.zifferblatt.ZifferblattRechts;

import app.application.BaseApplication;
import lifecycle.DataListener;
import lifecycle.LifecycleRegistry;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import res.Codes;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.sound.SoundController;
import app.ui.BaseActivity;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Typography;

import gauge.LateralGauge;
import gauge.LongitudinalGauge;
import gauge.ShockDetector;

public class GDrive extends BaseActivity implements DataListener, PrefValue.ChangeListener {

    // UI Elements
    GDZifferblattLinks leftDial; // links: lat Beschleunigung
    ZifferblattRechts rightDial; // rechts: lon Beschleunigung

    // Data stuff
    LongitudinalGauge rightDialData;
    LateralGauge leftDialData;
    /**
     * Receives only the longitudinal acceleration, from onGValueChanged.
     */
    ShockDetector filter = new ShockDetector();
    /**
     * Set only when the readiness checks fail; otherwise it stays null, which onPause checks for.
     */
    Handler timeoutHandler;
    /**
     * True only while not muted and the beep preference is on.
     */
    boolean dataEnabled = true;
    /**
     * The inverse of the speech preference; it is reassigned only in onCreate and onChanged.
     */
    boolean muted = false;

    /**
     * Refreshes the vehicle profile's left display entry; the dial click handler then hands the
     * gauge back to the view.
     */
    void updateLeftDial() {
        BaseApplication.getVehicleProfile().leftDisplay.refresh();
    }

    void updateRightDial() {
        BaseApplication.getVehicleProfile().rightDisplay.refresh();
    }

    /**
     * Reset max values in both dials
     */
    void resetDials() {
        rightDialData.resetExtremes();
        leftDialData.resetExtremes();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(Layouts.gdrive);

        // On small screens, show the header with its title
        if (DisplayInfo.isSmallScreen()) {
            View aux = findViewById(Ids.header);
            aux.setVisibility(View.VISIBLE);
            TextView title = (TextView) aux.findViewById(Ids.title);
            title.setText(Strings.gdrive_title);
            Typography.applyDefaultTextStyle(title);
        }

        leftDial = (GDZifferblattLinks) findViewById(Ids.left_dial);
        rightDial = (ZifferblattRechts) findViewById(Ids.right_dial);

        /*
         * Instantiate dial-data objects
         */
        rightDialData = new LongitudinalGauge(rightDial);
        leftDialData = new LateralGauge(leftDial);

        /*
         * Listeners for clicks on Dials
         */
        leftDial.setOnZifferblattClickedListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                // The dial fields are nulled in onPause when finishing, so a late click returns
                // here instead of touching torn-down gauges.
                if (leftDial == null) return;
                updateLeftDial();
                ((GDZifferblattLinks) v).setDatenTyp(leftDialData);
            }
        });

        leftDial.setOnMaxResetListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (leftDial == null) return;
                resetDials();
            }
        });

        /*
        Mute button listener
         */
        leftDial.setOnMuteListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (leftDial == null) return;
                // muted is not reassigned here; only the preference and the button image change,
                // and muted is reassigned in onChanged.
                if (muted){
                    PrefRegistry.GeneralPrefs.speechCheckbox.setValue(true); // True corresponds to Not Mute
                    leftDial.muteButton.selectOnBitmap();

                } else {
                    PrefRegistry.GeneralPrefs.speechCheckbox.setValue(false); // False corresponds to Mute
                    leftDial.muteButton.selectOffBitmap();
                }
            }
        });

        /*
         * Listener for click on the right dial
         */
        rightDial.setOnZifferblattClickedListener(new OnClickListener() {

            @Override public void onClick(View v) {
                if (rightDial == null) return;
                updateRightDial();
                rightDial.setDatenTyp(rightDialData);
            }
        });

        rightDial.setOnSettingsListener(new OnClickListener() {

            @Override public void onClick(View v) {
                // Passes null because onPrepareOptionsMenu ignores its menu argument and only
                // opens the custom menu.
                onPrepareOptionsMenu(null);
            }
        });

        /*
            Mute check
         */
        muted = !PrefRegistry.GeneralPrefs.speechCheckbox.getValue();
        // Speech off gives muted true and dataEnabled false. Speech on copies the beep preference,
        // so beep off also disables the data path.
        dataEnabled = muted ?
            false :  // muted regardless of checkbox
            PrefRegistry.GeneralPrefs.beepCheckbox.getValue(); // beep checkbox determines that
        // register mute listeners
        PrefRegistry.GeneralPrefs.speechCheckbox.addListener(this);
        PrefRegistry.GeneralPrefs.beepCheckbox.addListener(this);

        // Unless the checks pass, close the screen after a delay
        if (!PrefRegistry.GeneralPrefs.ready.getValue() ||
                (PrefRegistry.GeneralPrefs.elmEnabled.getValue() && !getIntent().getBooleanExtra("prem", false))) {
            timeoutHandler = new Handler() {
                @Override public void handleMessage(Message msg) {
                    finish();
                    PrefRegistry.GeneralPrefs.elmPopup.setValue(true);
                }
            };
            // 1 Minute
            timeoutHandler.sendEmptyMessageDelayed(0, 60000);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // The pending timeout message is dropped, so it cannot finish the screen or set the
            // popup preference after teardown.
            if (timeoutHandler != null) timeoutHandler.removeMessages(0);
            PrefRegistry.GeneralPrefs.speechCheckbox.removeListener(this);
            PrefRegistry.GeneralPrefs.beepCheckbox.removeListener(this);

            // The views are cleared before the gauges, so click handlers still queued hit their
            // null checks.
            leftDial = null;
            rightDial = null;
            leftDialData.detachListener();
            rightDialData.detachListener();
            LifecycleRegistry.unregister(rightDialData);
            LifecycleRegistry.unregister(leftDialData);
            rightDialData = null;
            leftDialData = null;
            SoundController.release();
        }
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        SoundPlayer.playClick();
        CustomMenuActivity.launch(this, Codes.gdrive_menu);
        // Returning false keeps the platform options menu from showing.
        return false;
    }

    @Override protected void onStart() {
        super.onStart();
        LifecycleRegistry.register(rightDialData);
        LifecycleRegistry.register(leftDialData);
        LifecycleRegistry.register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        // onPause may already have nulled the gauges when finishing, hence the checks.
        if (rightDialData != null) LifecycleRegistry.unregister(rightDialData);
        if (leftDialData != null) LifecycleRegistry.unregister(leftDialData);
        LifecycleRegistry.unregister(this);
    }

    @Override public void onGValueChanged(double longitudinalAcceleration, double lateralAcceleration) {
        // The lateral value is ignored; the detector takes the longitudinal value as a float.
        if (dataEnabled && !muted) filter.onAcceleration((float) longitudinalAcceleration);
    }

    @Override public void onChanged(PrefValue pref) {
        // A change to either watched preference recomputes dataEnabled, but only the speech
        // preference changes muted.
        if (pref.equals(PrefRegistry.GeneralPrefs.speechCheckbox)) {
            // value semantics are inverted in these peculiar preferences
            muted = !PrefRegistry.GeneralPrefs.speechCheckbox.getValue();
        }
        dataEnabled = muted ?
                false :  // muted regardless of checkbox
                PrefRegistry.GeneralPrefs.beepCheckbox.getValue(); // beep checkbox determines that
    }
}
