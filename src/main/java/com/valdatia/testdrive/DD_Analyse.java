/*
 * Activity that shows the analysis of one measurement run, namely the result at
 * MeasurementState.measureCount. That result comes from the MeasurementState instance, used both
 * as TrackController and ResultSource. onCreate attaches this activity to the controller, wires
 * the tab bar and writes the range label. In the tab bar, graph and compare replace this screen,
 * extra and options are hidden, and the menu button opens the custom menu. Each onResume re-reads
 * unit settings from the vehicle profile and pushes the result's figures to the details canvas.
 * Home and back both leave through openNextScreen, which picks the target from the controller's
 * mode.
 */
package com.valdatia.testdrive;

import app.measure.ViewIds;
import app.measure.LayoutIds;
import app.measure.StringIds;
import app.measure.MenuIds;
import app.measure.ColorIds;
import app.measure.ScaleLabels;

import app.application.BaseApplication;

import app.prefs.PrefRegistry;

import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;

import controller.TrackController;
import controller.ResultSource;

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

/**
 * Activity, die die Analyse einer Messung anzeigt.
 */
public class DD_Analyse extends BaseActivity {
    TrackController controller;
    ResultSource analysisData;
    private DD_Details_Canvas detailsCanvas;

    /**
     * Reads every figure from the same result entry and hands them to the canvas in a fixed
     * argument order, then schedules a redraw.
     */
    private void updateDetailsCanvas() {
        float tempMax = analysisData.getResult(MeasurementState.measureCount).getStatistics().getPeak().getMaxValue();
        float temp25 = analysisData.getResult(MeasurementState.measureCount).getStatistics().getReference().getRefValue();
        // Acceleration is only shown when the controller count is 5, scaled down by 1000 so that
        // 4250 becomes 4.25; other counts pass -1 instead.
        float acceleration = controller.getCount() == 5
                ? analysisData.getResult(MeasurementState.measureCount).getBeschleunigung60() / 1000.0F
                : -1.0F;
        float braking = (float) analysisData.getResult(MeasurementState.measureCount).getStatistics().getBrakingTime();
        float mvs = (float) analysisData.getResult(MeasurementState.measureCount).getStatistics().getMvs();
        float eps = analysisData.getResult(MeasurementState.measureCount).getEps();

        // Max speed is divided by 1000 like acceleration; the eighth value is always 0, and the
        // last flag is true only when the count is 4.
        detailsCanvas
                .setValues(
                        (analysisData.getResult(MeasurementState.measureCount).getMaxSpeed() / 1000.0F),
                        tempMax,
                        temp25,
                        (acceleration),
                        (braking),
                        mvs,
                        eps,
                        0.0F,
                        controller.getCount() == 4

                );

        detailsCanvas.scheduleRedraw();
    }

    void openNextScreen() {
        // Archiv returns to DD_Archiv with REORDER_TO_FRONT, which brings an existing instance
        // forward instead of stacking a new one, and Messung opens DD_MessungNEW as single-top.
        // Both cases finish this screen; any other mode leaves it open, though the click sound
        // still plays.
        switch (controller.getMode()) {
            case Archiv:
                Intent intent1 = new Intent(controller.getContext(), DD_Archiv.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent1);
                finish();
                break;

            case Messung:
                Intent intent0 = new Intent(controller.getContext(), DD_MessungNEW.class);
                intent0.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent0);
                finish();
                break;

        }
        SoundPlayer.playClick();
    }

    public void refreshFromPreferences() {

        // Units are taken from the vehicle profile on every call, and each setting maps to one of
        // two codes, so the controller follows the current profile before the canvas is refreshed
        // below.
        if (BaseApplication.getVehicleProfile().displayUnit.isSecondary())
            controller.setDisplayUnit(110);
        else
            controller.setDisplayUnit(111);

        if (BaseApplication.getVehicleProfile().speed.isMph())
            controller.setSpeedUnit(20);
        else
            controller.setSpeedUnit(21);

        if (BaseApplication.getVehicleProfile().distance.isMiles())
            controller.setDistanceUnit(100);
        else
            controller.setDistanceUnit(101);

        PrefRegistry.ClickPrefs.reset();

        updateDetailsCanvas();
    }

    /**
     * Mit diesem Befehl kann auf einem TAP-Action ein ContextMenu geöffnet werden.
     */
    public void instantContextMenu(View v) {
        openContextMenu(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Both fields come from MeasurementState.getInstance(), one typed as the controller and
        // one as the result source.
        controller = MeasurementState.getInstance();
        analysisData = MeasurementState.getInstance();

        setContentView(LayoutIds.dd_analyse);

        detailsCanvas = (DD_Details_Canvas) findViewById(ViewIds.details_canvas);

        // Attaching here lets openNextScreen and the tab listeners build intents from
        // controller.getContext(); onDestroy only detaches it if it is still this activity.
        controller.attachContext(this);

        Button b = (Button) findViewById(ViewIds.btn_analyse);
        b.setText(StringIds.tab_analyse);
        Typography.styleButton(b);
        // The analysis tab is the current one, so it alone gets the accent text colour and no
        // click listener.
        b.setTextColor(getResources().getColor(ColorIds.accent));

        Button b2 = (Button) findViewById(ViewIds.btn_graph);
        b2.setText(StringIds.tab_graph);
        Typography.styleButton(b2);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(controller.getContext(), DD_GrafikProZeit.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
                // Passing 0, 0 removes the transition animation between tabs.
                overridePendingTransition(0, 0);
                SoundPlayer.playClick();
            }
        });

        Button b3 = (Button) findViewById(ViewIds.btn_compare);
        b3.setText(StringIds.tab_compare);
        Typography.styleButton(b3);
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(controller.getContext(), DD_Vergleich.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
                overridePendingTransition(0, 0);
                SoundPlayer.playClick();
            }
        });

        Button b4 = (Button) findViewById(ViewIds.btn_extra);
        b4.setVisibility(View.GONE);
        Typography.styleButton(b4);

        ImageButton im = (ImageButton) findViewById(ViewIds.btn_option);
        im.setVisibility(View.GONE);

        ImageButton im1 = (ImageButton) findViewById(ViewIds.btn_menu);

        im1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomMenuActivity.launch(DD_Analyse.this, MenuIds.analyse_menu);
                SoundPlayer.playClick();
            }
        });

        ImageButton btnHome = (ImageButton) findViewById(ViewIds.btn_home);

        btnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openNextScreen();

            }
        });

        int from = analysisData.getResult(MeasurementState.measureCount).getStartIndex(),
                to = analysisData.getResult(MeasurementState.measureCount).getEndIndex();

        String s1;
        // For a count of 3, the end index is read as a distance: a label from ScaleLabels is used
        // when one exists, otherwise the text is 'from - to unit' in distance format. Any other
        // count formats both indices as speeds with the speed unit.
        if (controller.getCount() == 3) {

            float dist = to;
            String measure = ScaleLabels.distanceText(dist);
            if (measure != null) {
                s1 = measure;

            } else {
                s1 = BaseApplication.getVehicleProfile().distance.formatValue(from) + " - " + BaseApplication.getVehicleProfile().distance.formatValue(dist) + " " + BaseApplication.getVehicleProfile().distance.getUnit(0.0F);
            }
        } else {
            s1 = BaseApplication.getVehicleProfile().speed.format(from) + " - " + BaseApplication.getVehicleProfile().speed.format(to) + " " + BaseApplication.getVehicleProfile().speed.getUnit();
        }

        TextView tv1 = (TextView) findViewById(ViewIds.txt_range);
        TextView tv2 = (TextView) findViewById(ViewIds.txt_info);

        tv1.setText(s1);
        Typography.applyTextStyle(tv1, 0.053f, false);

        Typography.applyTextStyle(tv2, 0.053f, false);

    }

    @Override
    protected void onDestroy() {
        // Another screen may already have attached itself to the shared controller, and clearing
        // only when the context is still this keeps that attachment.
        if (controller != null && controller.getContext() == this) {
            controller.attachContext(null);
        }
        controller = null;
        analysisData = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back triggers openNextScreen and then still falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openNextScreen();
        }

        // Volume keys are consumed here and never reach the base class.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Units and canvas values are refreshed before super.onResume runs.
        refreshFromPreferences();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
