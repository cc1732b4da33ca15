/*
 * Runs the live measurement screen for a test drive. It builds the layout and title from the
 * controller's settings, wires the speech, settings, back and result buttons, and registers itself
 * as listener on the shared TrackController and as Bluetooth connection callback. The controller
 * then drives the screen through callbacks: onStart2 rebinds it for a new run, onPause2 runs the
 * staged countdown, onProgress and onMessage show and speak hints, onPosition and onMode store
 * range markers, and onUpdate switches to the result view with links to analysis, graph and
 * comparison. Lifecycle order matters: onStart creates the popup queue and session holder and
 * hooks the controller, onResume applies preferences, and onStop cancels the countdown and save
 * task and releases the session holder.
 */
package com.valdatia.testdrive;

import app.car.CarObject;
import app.bluetooth.ConnectionCallback;
import app.application.BaseApplication;
import measure.DrawableIds;
import app.measure.LayoutIds;
import app.measure.MenuIds;
import app.measure.SaveMeasurementTask;
import app.measure.StringIds;
import app.measure.ViewIds;
import app.prefs.PrefRegistry;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import ui.dialog.PopupQueue;

import controller.PlaybackListener;
import controller.StatusListener;
import controller.TrackController;

import app.sound.SoundController;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;

import java.util.Random;

/**
 * Messungsansicht der Testfahrt
 *
 */
public class DD_MessungNEW extends BaseActivity implements StatusListener, PlaybackListener, ConnectionCallback {

    /**
     * GL view that draws the live curve; refreshDisplay sets its markers from stored ranges and
     * onToggle switches its touch handling.
     */
    private Messung_GLView glView;
    /**
     * Hint frame, hidden at creation, shown by onProgress and hidden again by onComplete.
     */
    private FrameLayout messageFrame;
    /**
     * Six countdown frames, looked up only for the CHALLENGE layout; for every other layout the
     * array stays null, which is why onConnect checks it before looping.
     */
    FrameLayout[] lapFrames;
    private LinearLayout infoLayout;
    /**
     * Resource id last shown by onProgress; a repeated id is ignored until onRefresh sets this
     * back to 0.
     */
    private int lastValue = 0;
    //icons
    private Button buttonAnalyse, buttonGraph, buttonCompare;
    ImageButton buttonToggle;
    /**
     * Shared controller taken from MeasurementState; the other test drive screens read the same
     * instance, and onDestroy clears this reference.
     */
    TrackController measureState;
    /**
     * Dismissed in onPause so no popup outlives the visible screen.
     */
    private PopupQueue popupQueue;
    static public boolean sShowHints = true;
    /**
     * Created by onPause2 and cancelled by onReset and onStop.
     */
    private CountDownTimer countdownTimer;
    /**
     * A new holder is made in every onStart and released in onStop, or earlier when handleBack
     * leaves the screen.
     */
    private SessionHolder logger;
    /**
     * Replaced by a fresh instance whenever a task that has not finished is cancelled, because an
     * AsyncTask can execute only once.
     */
    private SaveMeasurementTask measureTask;
    /**
     * Counts back presses while the state is CANCEL; each onResume sets it back to 0.
     */
    private int backPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Removed again in onDestroy, so onConnectionStateChanged is reached for the whole life of
        // the activity.
        BaseApplication.getBluetoothManager().addConnectionCallback(this);
        measureState = MeasurementState.getController();
        measureState.setViewMode(MeasurementState.ViewMode.Messung);

        //die Layout Menues
        switch (measureState.getSettings()) {
            // Every setting except CHALLENGE uses the same layout and differs only in the title
            // text.
            case BESCHLEUNIGUNG:
                setContentView(LayoutIds.messung);
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_beschleunigung);
                break;

            case ELASTIZITAET:
                setContentView(LayoutIds.messung);
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_elastizitaet);
                break;

            case VERZOEGERUNG:
                setContentView(LayoutIds.messung);
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_verzoegerung);
                break;

            case QUARTERMILE:
                setContentView(LayoutIds.messung);
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_quartermile);
                break;

            case CHALLENGE:
                // CHALLENGE has its own layout with six lap frames; all start hidden and the
                // countdown in onPause2 shows them one at a time.
                setContentView(LayoutIds.messung_challenge);
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_challenge);
                lapFrames = new FrameLayout[6];
                lapFrames[0] = (FrameLayout) findViewById(ViewIds.lap_frame_0);
                lapFrames[0].setVisibility(View.INVISIBLE);
                lapFrames[1] = (FrameLayout) findViewById(ViewIds.lap_frame_1);
                lapFrames[1].setVisibility(View.INVISIBLE);
                lapFrames[2] = (FrameLayout) findViewById(ViewIds.lap_frame_2);
                lapFrames[2].setVisibility(View.INVISIBLE);
                lapFrames[3] = (FrameLayout) findViewById(ViewIds.lap_frame_3);
                lapFrames[3].setVisibility(View.INVISIBLE);
                lapFrames[4] = (FrameLayout) findViewById(ViewIds.lap_frame_4);
                lapFrames[4].setVisibility(View.INVISIBLE);
                lapFrames[5] = (FrameLayout) findViewById(ViewIds.lap_frame_5);
                lapFrames[5].setVisibility(View.INVISIBLE);
                break;

            // Any other setting gets the common layout and an empty title.
            default:
                setContentView(LayoutIds.messung);
                ((TextView) findViewById(ViewIds.title)).setText("");
                break;
        }

        glView = (Messung_GLView) findViewById(ViewIds.gl_view);
        // Gives the GL view its owning activity; onStart and onResume set it again.
        glView.setParent(this);

        //initialise buttons
        buttonAnalyse = (Button) findViewById(ViewIds.btn_analyse);
        Typography.styleButton(buttonAnalyse);
        buttonAnalyse.setVisibility(View.GONE);

        buttonToggle = (ImageButton) findViewById(ViewIds.btn_speech);
        buttonToggle.setVisibility(View.VISIBLE);
        // The toggle flips the controller's speech flag, swaps the icon and writes the new flag to
        // the speech preference, so onStart and refreshDisplay restore it later.
        buttonToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (measureState.isSpeechEnabled()) {
                    buttonToggle.setImageResource(DrawableIds.speech_off);
                    measureState.setSpeechEnabled(false);
                } else {
                    buttonToggle.setImageResource(DrawableIds.speech_on);
                    measureState.setSpeechEnabled(true);
                }

                PrefRegistry.GeneralPrefs.speechCheckbox.setValue(measureState.isSpeechEnabled());
                SoundPlayer.playClick();
            }
        });

        // Graph and compare buttons stay hidden until onUpdate shows them with their targets.
        buttonGraph = (Button) findViewById(ViewIds.btn_graph);
        Typography.styleButton(buttonGraph);
        buttonGraph.setVisibility(View.GONE);

        buttonCompare = (Button) findViewById(ViewIds.btn_compare);
        Typography.styleButton(buttonCompare);
        buttonCompare.setVisibility(View.GONE);

        ((Button) findViewById(ViewIds.btn_speak)).setVisibility(View.GONE);

        //task anlegen
        measureTask = new SaveMeasurementTask();

        //Button Settings
        ((ImageButton) findViewById(ViewIds.btn_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCustomMenu();
                SoundPlayer.playClick();
            }
        });

        //Font und Titel
        Typography.applyTextStyle(findViewById(ViewIds.title), 0.053F, false);

        //Button Main
        ((ImageButton) findViewById(ViewIds.btn_main)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        //Hinweise & Fehler konfigurieren
        messageFrame = (FrameLayout) findViewById(ViewIds.message_frame);
        // Stays hidden until the first onProgress call brings a hint.
        messageFrame.setVisibility(View.GONE);
        Typography.applyTextSize(messageFrame.findViewById(ViewIds.message_text), 0.06F);

        //Status & Fehler konfigurieren
        infoLayout = (LinearLayout) findViewById(ViewIds.info_layout);
        Typography.applyTextSize(infoLayout.findViewById(ViewIds.info_text), 0.175F);
        // Hidden until onResume2 shows it; onStop2 hides it again.
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate so no callback reaches a destroyed activity.
        BaseApplication.getBluetoothManager().removeConnectionCallback(this);
        measureTask = null;
        logger = null;
        measureState = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is routed through handleBack and then still passed on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides what a back press means from the controller state and, except while a run ends or is
     * computed, always leaves the state at CANCEL. During a measurement the first press shows the
     * cancel toast and sets CANCEL; the next press then finds CANCEL, counts 1, releases the
     * session holder and finishes.
     */
    boolean handleBack() {
        switch (measureState.getState()) {
            //zurück zum Hauptmenue
            case UPDATING:
            // Before a run has started, back returns to the main activity named in the string
            // resource and closes this screen.
            case NOT_CONNECTED:
                logger.release();
                Intent in = new Intent();
                String className = getString(StringIds.main_activity);
                in.setClassName(getApplicationContext(), className);
                in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(in);
                finish();
                break;

            //Messung endet bzw. wird berechnet
            case MEASURING_END:
            // Returns before the state change below, so back is ignored while a run ends or is
            // being computed.
            case CALCULATING:
                return true;

            //back button pressed once before
            case CANCEL:
                // Only the first press counted in CANCEL exits; later presses before the next
                // onResume do nothing but replay the click.
                backPressCount++;

                if (backPressCount == 1) {
                    logger.release();
                    Toasts.showShortToast(measureState.getContext(), getString(StringIds.toast_exit));
                    finish();
                }
                break;
            // FINISHED does nothing here, yet still reaches the CANCEL assignment below.
            case FINISHED:
                break;
            // Any other state is a run in progress; the toast tells the user it is cancelled.
            default:
                Toasts.showShortToast(measureState.getContext(), getString(StringIds.toast_cancel));
                break;
        }

        // Shared exit for all branches except the early return above.
        measureState.setState(MeasurementState.MeasureState.CANCEL);
        SoundPlayer.playClick();
        return true;
    }

    /*
     * Callbacks
     */

    @Override
    public void onStart2() {
        // Drops a save task that is pending or running; a fresh task is created further down
        // because one AsyncTask instance can execute only once.
        if (measureTask.getStatus() != Status.FINISHED) {
            measureTask.cancel(true);
        }

        // Count 3 maps to quarter mile and 4 to deceleration; onPosition, onMode and
        // refreshDisplay use the same numbering, and unknown counts fall back to the acceleration
        // title.
        switch (measureState.getCount()) {
            case 1:
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_beschleunigung);
                break;
            case 2:
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_elastizitaet);
                break;
            case 3:
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_quartermile);
                break;
            case 4:
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_verzoegerung);
                break;
            case 5:
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_challenge);
                break;
            default:
                ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_beschleunigung);
                break;
        }

        //Button anpassen
        buttonToggle = (ImageButton) findViewById(ViewIds.btn_speech);
        // The speech toggle is made visible again because onUpdate hides it in the result view.
        buttonToggle.setVisibility(View.VISIBLE);
        buttonToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (measureState.isSpeechEnabled()) {
                    buttonToggle.setImageResource(DrawableIds.speech_off);
                    measureState.setSpeechEnabled(false);
                } else {
                    buttonToggle.setImageResource(DrawableIds.speech_on);
                    measureState.setSpeechEnabled(true);
                }

                PrefRegistry.GeneralPrefs.speechCheckbox.setValue(measureState.isSpeechEnabled());
                SoundPlayer.playClick();
            }
        });

        // Hides the result buttons that onUpdate made visible for the previous run.
        buttonAnalyse = (Button) findViewById(ViewIds.btn_analyse);
        buttonAnalyse.setVisibility(View.GONE);
        buttonGraph = (Button) findViewById(ViewIds.btn_graph);
        buttonGraph.setVisibility(View.GONE);
        buttonCompare = (Button) findViewById(ViewIds.btn_compare);
        buttonCompare.setVisibility(View.GONE);
        ((Button) findViewById(ViewIds.btn_speak)).setVisibility(View.GONE);

        //task anlegen
        measureTask = new SaveMeasurementTask();

        //Button Settings
        ((ImageButton) findViewById(ViewIds.btn_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCustomMenu();
                SoundPlayer.playClick();
            }
        });

        //Button Main
        ((ImageButton) findViewById(ViewIds.btn_main)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    @Override
    public void onPause2() {
        //Countdown-Anzeige mit zufälliger Startverzögerung zwischen 1 und 4 Sekunden
        Random r = new Random();
        // Gaussian spread around 2500 ms; a draw of 0.3 gives 2800 ms and a draw of -2.0 gives 500
        // ms.
        float startTime = (float) (r.nextGaussian() + 2.5) * 1000.0F;

        // Clamped to 1000..4000 ms, so the 500 ms example becomes 1000 ms.
        if (startTime > 4000) {
            startTime = 4000;
        }
        if (startTime < 1000) {
            startTime = 1000;
        }
        final float fixedStartTime = startTime;

        // The first lap frame lights as soon as the countdown is set up.
        lapFrames[0].setVisibility(View.VISIBLE);

        // Runs 20 s with a tick every 100 ms; time counts ticks, so each step is taken as 100 ms.
        countdownTimer = new CountDownTimer(20000, 100) {
            int turn = 0;
            int time = 0;

            @Override
            public void onTick(long remainingTime) {
                time++;

                // After 30 ticks, about 3 s, the controller is marked ready.
                if (time == 30) {
                    measureState.setReady(true);
                }
                // At ticks 30, 40, 50, 60 and 70 the lit frame moves one place on with an alert
                // tone, turning 0 to 5; index turn+1 never exceeds 5.
                if (turn < 5 && time % 10 == 0 && time >= 30) {
                    lapFrames[turn].setVisibility(View.INVISIBLE);
                    turn++;
                    SoundPlayer.playAlert();
                    lapFrames[turn].setVisibility(View.VISIBLE);
                } else if (turn == 5 && (time * 100) - 8000 > fixedStartTime) {
                    //Startsignal
                    turn++;
                    // Start signal fires on the first tick with time*100 - 8000 above the delay:
                    // for 2800 ms that is tick 109, for the clamped limits tick 91 or 121. Turn
                    // then becomes 6, so no branch runs again.
                    lapFrames[5].setVisibility(View.INVISIBLE);
                    lapFrames[0].setVisibility(View.VISIBLE);
                    // The start time is taken at the signal itself, so the measured run begins
                    // with the tone the driver hears.
                    measureState.setStartTime(System.currentTimeMillis());
                    measureState.setStarted(true);
                    SoundPlayer.playAlert();
                }
            }

            // Nothing happens when the 20 s end; by then the signal has fired, at the latest at
            // tick 121.
            @Override
            public void onFinish() {
            }
        };
        countdownTimer.start();
    }

    @Override
    public void onStop2() {
        // Hides the info layout; onResume2 shows it again.
        if(infoLayout.getVisibility() == View.VISIBLE){
            infoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume2() {
        if(infoLayout.getVisibility() == View.GONE) {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onComplete() {
        // Clears the hint once the controller reports completion.
        messageFrame.setVisibility(View.GONE);
    }

    @Override
    public void onConnect() {
        // In the CHALLENGE layout every lap frame is hidden on connect; other layouts have no
        // frames.
        if (lapFrames != null) {
            for (FrameLayout frame : lapFrames) {
                frame.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onFinish2() {
        // A finished controller cycle asks for the next run through startMetering.
        startMetering();
    }

    @Override
    public void onToggle(boolean newState) {
        // Touch on the GL view follows the controller's toggle state.
        glView.setTouchable(newState);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onRefresh() {
        // Resetting to 0 lets the next onProgress show a hint even if its id matches the last one.
        lastValue = 0;
    }

    @Override
    public void onMessage(final String msg) {
        // Speaks only when speech is enabled, stopping current speech first so the new text
        // replaces it.
        if(measureState.isSpeechEnabled()) {
            SoundController.stop();
            SoundController.speak(msg);
        }
    }

    @Override
    public void onError(final String msg) {
        //Info
        ((TextView) infoLayout.findViewById(ViewIds.info_text)).setText(msg);
    }

    @Override
    public void onProgress(final int msg) {
        // msg is a string resource id; the same id arriving again is skipped, so the hint is shown
        // and spoken once.
        if (msg != lastValue) {
            lastValue = msg;

            //Info
            if (messageFrame.getVisibility() == View.GONE) {
                messageFrame.setVisibility(View.VISIBLE);
            }
            ((TextView) messageFrame.findViewById(ViewIds.message_text)).setText(msg);

            //sprechen
            onMessage("" + getResources().getText(msg));
        }
    }

    @Override
    public void onPosition(final int dat) {
        // Stores the lower marker only for counts 2 and 4; other counts ignore the value.
        switch (measureState.getCount()) {
            case 2:
                PrefRegistry.DdPrefs.elastiMinRange.setValue(dat);
                break;
            case 4:
                PrefRegistry.DdPrefs.verzMinRange.setValue(dat);
                break;
        }
    }

    @Override
    public void onMode(final int dat) {
        // Guards against callbacks after onDestroy has cleared the controller.
        if(measureState != null) {
            switch (measureState.getCount()) {
                case 1:
                    // Stores the upper marker for counts 1, 2, 3 and 5; count 4 has no upper
                    // marker.
                    PrefRegistry.DdPrefs.beschlMaxRange.setValue(dat);
                    break;
                case 2:
                    PrefRegistry.DdPrefs.elastiMaxRange.setValue(dat);
                    break;
                case 3:
                    PrefRegistry.DdPrefs.quarterDistanceRange.setValue(dat);
                    break;
                case 5:
                    PrefRegistry.DdPrefs.chalMaxRange.setValue(dat);
                    break;
            }
        }
    }

    @Override
    public void onReset() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onUpdate() {
        // A task that is not finished is cancelled and replaced so a fresh instance can run.
        if (measureTask != null) {
            if (measureTask.getStatus() != Status.FINISHED) {
                measureTask.cancel(true);
                measureTask = new SaveMeasurementTask();
            }
        }

        // A task that already finished is neither replaced above nor run again here.
        if (measureTask.getStatus() != Status.RUNNING && measureTask.getStatus() != Status.FINISHED) {
            measureTask.execute();
        }

        ((TextView) findViewById(ViewIds.title)).setText(StringIds.title_result);


        //Button anpassen
        buttonToggle = (ImageButton) findViewById(ViewIds.btn_speech);
        // The speech toggle is hidden in the result view; onStart2 shows it for the next run.
        buttonToggle.setVisibility(View.GONE);

        buttonAnalyse = (Button) findViewById(ViewIds.btn_analyse);
        buttonAnalyse.setVisibility(View.VISIBLE);
        buttonAnalyse.setText(StringIds.btn_analyse);
        buttonAnalyse.setTextColor(Color.WHITE);
        // Each result button opens its screen as single top and closes this one without a
        // transition animation.
        buttonAnalyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(measureState.getContext(), DD_Analyse.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                SoundPlayer.playClick();

            }
        });

        buttonGraph.setVisibility(View.VISIBLE);
        buttonGraph.setText(StringIds.btn_graph);
        buttonGraph.setTextColor(Color.WHITE);
        buttonGraph.setOnClickListener(new View.OnClickListener() {
            @Override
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

        buttonCompare.setVisibility(View.VISIBLE);
        buttonCompare.setText(StringIds.btn_compare);
        buttonCompare.setTextColor(Color.WHITE);
        buttonCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent;
                intent = new Intent(measureState.getContext(), DD_Vergleich.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                finish();
                overridePendingTransition(0, 0);
                SoundPlayer.playClick();
            }
        });
    }

    @Override
    public void onCarChanged(final CarObject newCar) {
    }

    @Override
    public void onConnectionStateChanged(final ConnectionState newState) {
        // The activity closes when the connection state is keine_verbindung or nur_bluetooth;
        // other states keep it open.
        if(newState == ConnectionState.keine_verbindung || newState == ConnectionState.nur_bluetooth) {
            finish();
        }
    }

    public void refreshDisplay() {
        // Reads the speech preference into the controller, sets the icon, then writes the same
        // value back.
        measureState.setSpeechEnabled(PrefRegistry.GeneralPrefs.speechCheckbox.getValue());
        if (measureState.isSpeechEnabled()) {
            buttonToggle.setImageResource(DrawableIds.speech_on);
        } else {
            buttonToggle.setImageResource(DrawableIds.speech_off);
        }

        PrefRegistry.GeneralPrefs.speechCheckbox.setValue(measureState.isSpeechEnabled());

        // Sets the GL markers from stored ranges, with -1 for an unused side; count 2 draws both,
        // count 4 only the lower and counts 1, 3 and 5 only the upper marker.
        switch (measureState.getCount()) {
            case 1:
                glView.setMarkers(-1, PrefRegistry.DdPrefs.beschlMaxRange.getValue());
                break;
            case 2:
                glView.setMarkers(PrefRegistry.DdPrefs.elastiMinRange.getValue(), PrefRegistry.DdPrefs.elastiMaxRange.getValue());
                break;
            case 3:
                glView.setMarkers(-1, PrefRegistry.DdPrefs.quarterDistanceRange.getValue());
                break;
            case 4:
                glView.setMarkers(PrefRegistry.DdPrefs.verzMinRange.getValue(), -1);
                break;
            case 5:
                glView.setMarkers(-1, PrefRegistry.DdPrefs.chalMaxRange.getValue());
                break;
            default:
                // Unknown counts fall back to an upper marker of 10.
                glView.setMarkers(-1, 10);
        }
        // Click preferences are reset on every refresh.
        PrefRegistry.ClickPrefs.reset();
    }

    void openCustomMenu() {
        // Opens the custom menu that matches the setting; unknown settings get the acceleration
        // menu.
        switch (measureState.getSettings()) {
            case BESCHLEUNIGUNG:
                CustomMenuActivity.launch(this, MenuIds.menu_beschleunigung);
                break;

            case ELASTIZITAET:
                CustomMenuActivity.launch(this, MenuIds.menu_elastizitaet);
                break;

            case VERZOEGERUNG:
                CustomMenuActivity.launch(this, MenuIds.menu_verzoegerung);
                break;

            case CHALLENGE:
                CustomMenuActivity.launch(this, MenuIds.menu_challenge);
                break;

            case QUARTERMILE:
                CustomMenuActivity.launch(this, MenuIds.menu_quartermile);
                break;
            default:
                CustomMenuActivity.launch(this, MenuIds.menu_beschleunigung);
                break;
        }
    }

    /**
     * Fordert den Start der Messung an, sofern eine Verbindung besteht.
     */
    public void startMetering() {
        Log.i("test", "TestDrive, startmetering status " + measureState.getState());
        // While connected only UPDATING advances to START_REQUESTED; other states leave the
        // request unchanged.
        if (BaseApplication.getBluetoothManager().isConnected()) {
            if (measureState.getState() == MeasurementState.MeasureState.UPDATING) {
                measureState.setState(MeasurementState.MeasureState.START_REQUESTED);
            }
        } //Hinweis-Popup, wenn keine Verbindung besteht
        else if (BaseApplication.getBluetoothManager().isBluetoothEnabled()) {
            // popupQueue is created in onStart, so this is only valid after onStart.
            popupQueue.show(getString(StringIds.popup_not_connected));
        } else {
            popupQueue.show(getString(StringIds.popup_bluetooth_off));
        }
    }

    public void instantContextMenu(View v) {
        this.openContextMenu(v);
    }

  	/*
  	 * app lifecycle
  	 */

    @Override
    protected void onPause() {
        // Open popups are dismissed and the GL view is paused before the activity pauses.
        popupQueue.dismissAll();
        glView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // A return to the screen starts back counting from 0.
        backPressCount = 0;
        glView.setParent(this);
        measureState.attachContext(this);
        glView.onResume();
        // Runs on each resume so range and speech changes made in the custom menu reach the GL
        // markers and icon.
        refreshDisplay();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Created first so later popups from startMetering have a queue.
        popupQueue = new PopupQueue(this, findViewById(ViewIds.popup_anchor));

        measureState.attachContext(this);
        glView.setParent(this);
        measureState.setGlView(findViewById(ViewIds.gl_view));
        // From here the controller reports to this activity's StatusListener and PlaybackListener
        // callbacks.
        measureState.setListener(this);
        measureState.setLiveMode(true);
        measureState.setSpeechEnabled(PrefRegistry.GeneralPrefs.speechCheckbox.getValue());
        PrefRegistry.GeneralPrefs.speechCheckbox.setValue(measureState.isSpeechEnabled());
        //Anzeigeoptionen der Messung
        measureState.setShowSpeed(true);
        measureState.setShowDistance(false);
        measureState.setShowTime(false);
        measureState.setEnabled(false);
        measureState.setShowRpm(false);
        measureState.setShowAcceleration(false);
        measureState.setShowComparison(false);
        measureState.setShowArchive(false);
        measureState.setCurveCount(1);

        // A new holder each start, matching the release in onStop.
        logger = new SessionHolder();

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Only a running save task is cancelled; a pending one stays for onStart2 or onUpdate to
        // handle.
        if (measureTask != null && measureTask.getStatus() == Status.RUNNING) {
            measureTask.cancel(true);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        logger.release();
        super.onStop();
    }

}
