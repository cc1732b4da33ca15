/*
 * Shows the comparison screen: the run stored at MeasurementState.measureCount against the one at
 * MeasurementState.bestMeasure, both read from the shared controller and passed as formatted
 * strings to a DD_Vergleich_Canvas. onCreate wires navigation to analysis and graph and sets the
 * title to the run's border range; onStart picks the label for the peak value and fills the
 * canvas, and refreshSettings, run from onCreate and onResume, sets the controller's unit codes
 * before filling it again. Back and the main button return to the measurement or archive screen,
 * chosen by the controller's mode.
 */
package com.valdatia.testdrive;

import app.settings.SettingsManager;

import app.application.BaseApplication;
import app.measure.ColorIds;
import app.measure.LayoutIds;
import app.measure.MenuIds;
import app.measure.MeasurementRecord2;
import app.measure.ScaleLabels;
import app.measure.StringIds;
import app.measure.ViewIds;
import app.prefs.PrefRegistry;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;

import controller.ResultSource;
import controller.TrackController;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.testdrive.archiv.DD_Archiv;

import java.text.NumberFormat;

/**
 * Stellt die aktuelle Messung mit der besten gegenueber
 *
 */
public class DD_Vergleich extends BaseActivity {

    /**
     * Canvas that draws the comparison; it receives only preformatted strings.
     */
    private DD_Vergleich_Canvas canvas;
    /**
     * The same controller object is held twice: as ResultSource to read records and as
     * TrackController for context, mode and unit codes.
     */
    private ResultSource dataStore;
    TrackController measureState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(LayoutIds.vergleich);

        canvas = (DD_Vergleich_Canvas) findViewById(ViewIds.canvas_vergleich);
        dataStore = MeasurementState.getController();
        measureState = MeasurementState.getController();
        // Attaches this activity as context; onDestroy detaches it only while it is still this
        // one.
        measureState.attachContext(this);

        //Titel
        Typography.applyTextStyle(findViewById(ViewIds.title), 0.053F, false);

        Button buttonAnalyse = (Button) findViewById(ViewIds.btn_analyse);
        buttonAnalyse.setText(StringIds.btn_analyse);
        Typography.styleButton(buttonAnalyse);
        buttonAnalyse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(measureState.getContext(), DD_Analyse.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0);
                SoundPlayer.playClick();

            }
        });

        Button buttonGraph = (Button) findViewById(ViewIds.btn_graph);
        buttonGraph.setText(StringIds.btn_graph);
        Typography.styleButton(buttonGraph);
        buttonGraph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent;
                intent = new Intent(measureState.getContext(), DD_GrafikProZeit.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0);
                SoundPlayer.playClick();
            }
        });

        Button buttonCompare = (Button) findViewById(ViewIds.btn_compare);
        buttonCompare.setText(StringIds.btn_compare);
        Typography.styleButton(buttonCompare);
        // The compare button is highlighted and gets no click listener, unlike analyse and graph.
        buttonCompare.setTextColor(getResources().getColor(ColorIds.highlight));

        Button buttonSpeak = (Button) findViewById(ViewIds.btn_speak);
        Typography.styleButton(buttonSpeak);
        buttonSpeak.setVisibility(View.GONE);

        ((ImageButton) findViewById(ViewIds.btn_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomMenuActivity.launch(DD_Vergleich.this, MenuIds.menu_vergleich);
                SoundPlayer.playClick();
            }
        });
        //Button Zurück
        ((ImageButton) findViewById(ViewIds.btn_main)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateByMode();
            }
        });

        // Both borders of the current run set the title range.
        int dat1 = dataStore.getResult(MeasurementState.measureCount).borderLeft();
        int dat2 = dataStore.getResult(MeasurementState.measureCount).borderRight();
        String tmp = "";
        switch (measureState.getCount()) {
            // Count 3 shows a distance range; a label from ScaleLabels for the right border is
            // used when one exists.
            case 3:
                float dis1 = dat2;
                tmp = ScaleLabels.distanceText(dis1);
                // Without a label both borders are formatted as distances and joined with " - ",
                // the unit following directly with no space.
                if (tmp == null) {
                    tmp = BaseApplication.getVehicleProfile().distance.formatDistance(dat1) + " - " + BaseApplication.getVehicleProfile().distance.formatDistance(dis1) + BaseApplication.getVehicleProfile().distance.distanceUnit(0);
                }
                break;
            default:
                // Other counts show a speed range built the same way.
                tmp = BaseApplication.getVehicleProfile().speed.formatSpeed(dat1) + " - " + BaseApplication.getVehicleProfile().speed.formatSpeed(dat2) + BaseApplication.getVehicleProfile().speed.speedUnit();
        }
        ((TextView) findViewById(ViewIds.title)).setText(tmp);

        refreshSettings();
    }

    @Override
    protected void onDestroy() {
        // Clears the context only if no later screen has attached its own.
        if (measureState != null && measureState.getContext() == this) {
            measureState.attachContext(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateByMode();
        }

        //Lautstärketasten werden abgefangen
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume keys are consumed, so they never reach the default handling.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void navigateByMode() {
        Intent in;
        // Back target follows the controller mode; Messung opens the live screen as single top,
        // Archiv brings the archive to front.
        switch (measureState.getMode()) {
            case Messung:
                in = new Intent(measureState.getContext(), DD_MessungNEW.class);
                in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                finish();
                break;
            case Archiv:
                in = new Intent(measureState.getContext(), DD_Archiv.class);
                in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(in);
                finish();
                break;

            // Other modes start nothing and keep this screen open, yet still play the click below.
            default:
        }

        SoundPlayer.playClick();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so unit changes from the custom menu show on return.
        refreshSettings();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Count 4 labels the peak as deceleration; every other count as acceleration.
        if (measureState.getCount() == 4) {
            canvas.setMax_verz(getString(StringIds.max_verzoegerung));
        } else {
            canvas.setMax_verz(getString(StringIds.max_beschleunigung));
        }

        updateValues();

        super.onStart();
    }

    private void updateValues() {
        // The current run is read again on each call, so new results appear after a refresh.
        MeasurementRecord2 m0 = dataStore.getResult(MeasurementState.measureCount);

        //aktuell
        canvas.setDatum1(DynamicDrive.formatDateTime(m0.datum(), 0));

        NumberFormat format = Typography.twoDecimalFormat;
        // Milliseconds go through roundToHundreds, are divided by 1000 and shown with two
        // decimals; a rounded value of 5430 becomes 5.43 plus " s".
        canvas.setW_zeit(format.format(SettingsManager.roundToHundreds(m0.resultTime()) / 1000.0f) + " s");

        float strecke = (float) m0.trace().getDistance();
        // A named distance label replaces the formatted number when ScaleLabels has one.
        String stringStrecke = ScaleLabels.distanceText(strecke);
        if (stringStrecke != null) {
            canvas.setW_strecke(stringStrecke);
        } else {
            canvas.setW_strecke(BaseApplication.getVehicleProfile().distance.formatDistance(strecke) + " " + BaseApplication.getVehicleProfile().distance.distanceUnit(0));
        }

        // Peak absolute acceleration of the run, formatted with the profile's unit.
        float value = m0.maxAbsG();
        canvas.setW_verz(BaseApplication.getVehicleProfile().acceleration.formatAcceleration(value) + " " + BaseApplication.getVehicleProfile().acceleration.accelerationUnit());

        //beste
        MeasurementRecord2 m1 = dataStore.getResult(MeasurementState.bestMeasure);
        // With no best record the best fields keep what they held before.
        if (m1 != null) {
            canvas.setDatum2(DynamicDrive.formatDateTime(m1.datum(), 0));

            canvas.setW_zeit_best(format.format(SettingsManager.roundToHundreds(m1.resultTime()) / 1000.0f) + " s");

            float strecke2 = (float) m1.trace().getDistance();
            stringStrecke = ScaleLabels.distanceText(strecke2);
            if (stringStrecke != null) {
                canvas.setW_strecke_best(stringStrecke);
            } else {
                canvas.setW_strecke_best(BaseApplication.getVehicleProfile().distance.formatDistance(strecke2) + " " + BaseApplication.getVehicleProfile().distance.distanceUnit(0));
            }

            float value2 = m1.maxAbsG();
            canvas.setW_verz_best(BaseApplication.getVehicleProfile().acceleration.formatAcceleration(value2) + " " + BaseApplication.getVehicleProfile().acceleration.accelerationUnit());
        }
        // Redraw is requested once, after all values are set.
        canvas.requestRedraw();

    }

    /*
     * Einheiten aus den Einstellungen übernehmen
     */
    public void refreshSettings() {
        // Unit codes in the controller follow the vehicle profile for acceleration, speed and
        // distance.
        if (BaseApplication.getVehicleProfile().acceleration.isMetric()) {
            measureState.setAccelerationUnitCode(110);
        } else {
            measureState.setAccelerationUnitCode(111);
        }
        if (BaseApplication.getVehicleProfile().speed.isKmh()) {
            measureState.setSpeedUnitCode(20);
        } else {
            measureState.setSpeedUnitCode(21);
        }

        if (BaseApplication.getVehicleProfile().distance.isMeter()) {
            measureState.setDistanceUnitCode(100);
        } else {
            measureState.setDistanceUnitCode(101);
        }

        // Click preferences are reset on every settings refresh.
        PrefRegistry.ClickPrefs.reset();

        // Refills the canvas so it uses the current units.
        updateValues();
    }
}
