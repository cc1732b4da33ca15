/*
 * Hosts the track screen for recording a new live track, with or without video, or for analysing a
 * saved one. onCreate picks the case from the launching intent. For a new track it builds a Track
 * and calls init at once. For a saved track it starts a LoadTask and waits for onTrackLoaded to
 * call init. The track, map, drawing layer and dialogs are shared with the battery and screen
 * receivers, the storage-check handler and the lifecycle callbacks. Live recordings are saved
 * automatically on screen lock, stop, vehicle connection loss or low storage, and onDestroy
 * unregisters and releases what onCreate set up.
 */
package com.valdatia.trackdrive;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.valdatia.basic.DDToast;
import com.valdatia.basic.Sound;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.main.system.Disk;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.commons.status.Status_Internet;
import com.valdatia.commons.tts.TTS;
import com.valdatia.trackdrive.archiv.LadeBildschirm;
import com.valdatia.trackdrive.interfaces.IFingerPos;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.TD_Const;
import com.valdatia.trackdrive.settings.TDAlarme;
import com.valdatia.trackdrive.settings.TDSettings;
import com.valdatia.trackdrive.tasks.LoadTask;
import com.valdatia.trackdrive.track.FingerObject;
import com.valdatia.trackdrive.track.Kurvenberechnung;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.modes.ButtonController;

import java.io.File;

public class TrackDrive extends MapActivity implements Status_Internet.Status_Net_listener, IFingerPos, TD_Const, LoadTask.TrackLoadedCallback {
    // STATIC

    private static final String TAG = "TrackDrive";

    /**
     * saveTrack stores the reason text it is given under this key in the default shared
     * preferences.
     */
    public static final String TDAUTOSAVEPREF = "tdautosave";

    /**
     * Threshold in megabytes for speicherTest: once less than 200 MB remain free, the running
     * recording is saved.
     */
    public static final int VIDEO_MINIMAL_SPEICHER_LIMIT = 200;

    /**
     * Static but replaced in each onCreate and set to null in onDestroy, so it is null between one
     * instance's destruction and the next creation.
     */
    public static TDSettings settings;

    // Periodic check of the free storage space
    private Handler freierSpeicherHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 0 run the check. onCreate posts the first one 10 seconds
            // after creating a new track, and speicherTest posts each following one.
            if (msg.what == 0)
                speicherTest();
            super.handleMessage(msg);
        }
    };

    public TDAlarme alarme;

    private IMapInfo mapView;

    public TD_draw_layer drawingLayer;

    private Res res;

    public Dialogs mDialogs;

    /**
     * Read from Prefs at the end of onCreate. speicherTest measures Disk.getSDCardPath when true
     * and the primary external storage directory when false.
     */
    public boolean schreiben_auf_sdcard;

    public FingerObject finger1, finger2;


    Track mTrack;


    public ModeManager mModeManager;

    private ButtonController mButtonCtl;

    private VideoView videoView;

    /**
     * noBTcon sets this to false before saving, which makes onDestroy skip both TTS shut-up calls.
     */
    private boolean shutup = true;

    /**
     * onPause sets this after auto-saving a video recording on screen lock, so onStop does not
     * save the same recording again. onResume clears it.
     */
    private boolean autoSavedOnPause = false;



    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the intent has no level extra, and it is excluded below. Only
            // reported levels 0, 1 and 2 lead to a dialog.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if ((level < 3) && (level != -1)) {
                if (mTrack != null) {
                    if (mTrack.isLoaded) {
                        mDialogs.showBatteryAnalyseBeenden(TrackDrive.this);
                    } else {
                        // A live track with fewer than 5 drawn points is offered for cancelling,
                        // otherwise for saving.
                        if (mTrack.getDrawSize() < 5) {
                            mDialogs.showBatteryAufnahmeAbbrechen(TrackDrive.this);
                        } else {
                            mDialogs.showBatteryAufnahmeSpeichern(TrackDrive.this);
                        }
                    }
                }
            }
        }

    };

    // Create a new BroadcastReceiver object.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        //When the BroadcastReceiver receives an intent for the
        //the screen turning off it should pause the video

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off pauses a loaded track's video playback; screen-on is received but does
            // nothing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (mTrack != null && mTrack.isLoaded)
                    mTrack.videoPlayback.pauseVideo();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };

    // MODES

    public static final int INITMODE = 0; // splash
    /**
     * Mode ids handed to ModeManager.changeMode and tested with ModeManager.isMode. centerMapLive
     * acts only in LIVEMODE, and onResume switches to OFFSETMODE.
     */
    public static final int STARTMODE = 1; // auswaehl der 3 modis
    public static final int LIVEMODE = 2; // aufnahme live modus
    public static final int ANALYSEMODE = 3; // analyse modus
    public static final int FINGERMODE = 4; // finger
    public static final int FINGERMODE2 = 5; // finger
    public static final int PROFILEMODE = 6; // geschwindigkeitsprofil
    public static final int STATSMODE = 7; // statistiken
    public static final int REPLAYMODE = 8; // video modus
    public static final int OFFSETMODE = 9; // offset gps eingabe


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with onKeyDown, which lets volume keys through only when ModeManager allows volume
        // control.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver runs at once with the current state.
        // At that moment mTrack is still null and nothing is shown.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        registerScreenIntent();

        //INIT RESOURCES
        res = new Res(TrackDrive.this, getApplicationContext());

        //INIT DIALOGS
        mDialogs = new Dialogs(this);

        //INIT ALARMES
        alarme = new TDAlarme();

        // INIT LAYOUT
        setContentView(R.layout.track_drive);

        // These lookups need setContentView to have run first.
        drawingLayer = (TD_draw_layer) findViewById(R.id.td_draw_layer);
        findViewById(R.id.td_bottom_button_bar).setVisibility(View.INVISIBLE);
        settings = new TDSettings();

        mapView = (IMapInfo) findViewById(R.id.mapView);
        drawingLayer.setMapView(mapView);

        // 17 is a starting value. Both new-track branches below replace it with the map's zoom
        // level.
        Res.changeTrackBreite(17);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVisibility(View.GONE);

        // Must run before the isInternetOn checks in the branches below.
        settings.init_prefs();

        //Internet Verfuegbarkeit wird ueberwacht
        DDApp.getStatusInet().registerForNetStatus(this);

        Intent intent = getIntent();
        // Only the first of gotFile, video and novideo that is present decides the branch. An
        // intent with none of them finishes the activity.
        if (intent.hasExtra("gotFile")) {
            if (intent.getExtras().getBoolean("gotFile", false)) {
                // Each flag and the parcel are removed after reading, so a later getIntent no
                // longer carries them.
                intent.removeExtra("gotFile");
                ContentValues cv2load = (ContentValues) intent.getExtras().getParcelable("parcel");
                intent.removeExtra("parcel");

                // Loading runs in LoadTask. Until onTrackLoaded runs, mTrack, the fingers and
                // mModeManager stay null.
                LoadTask lt = new LoadTask(TrackDrive.this, cv2load);
                lt.startTask(TrackDrive.this);
            }
        } else if (intent.hasExtra("video")) {
            if (intent.getBooleanExtra("video", false)) {
                intent.removeExtra("video");

                // The boolean marks a video track. The video branch also hides the map before
                // init.
                mTrack = new Track(TrackDrive.this, true);
                // Handler zu Speicherchecken
                freierSpeicherHandler.sendEmptyMessageDelayed(0, 10000);

                // The direct zoom to 18 happens only with internet on. The track width then
                // follows whatever zoom level the map actually has.
                if (settings.isInternetOn()) {
                    mapView.directZoom(18);
                }

                Res.changeTrackBreite(mapView.getZoomLevel());
                // CONNECTION KEEP ALIVE
                DDApp.keepConAlive(true);

                mapView.hide();
                init(mapView, drawingLayer, mTrack);
            }
        } else if (intent.hasExtra("novideo")) {

            if (intent.getBooleanExtra("novideo", false)) {
                intent.removeExtra("novideo");

                mTrack = new Track(TrackDrive.this, false);
                // Handler zu Speicherchecken
                freierSpeicherHandler.sendEmptyMessageDelayed(0, 10000);

                if (settings.isInternetOn()) {
                    mapView.directZoom(18);
                }

                Res.changeTrackBreite(mapView.getZoomLevel());

                // CONNECTION KEEP ALIVE
                DDApp.keepConAlive(true);

                init(mapView, drawingLayer, mTrack);
            }
        } else {
            finish();
        }

        schreiben_auf_sdcard = Prefs.Globals.SDCard.get();
    }

    /**
     * Called once a Track exists: from onCreate for a new track, or from onTrackLoaded. Each call
     * resets the colour choice to speed, creates both fingers over the same map and track, and
     * hands the screen size in pixels to a new ModeManager.
     */
    private void init(IMapInfo mapInfo, TD_draw_layer layer, Track track) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        //DEFAULT COLOR
        Prefs.TrackDrive.Farbwahl.set(Prefs.TrackDrive.FarbwahlMgl.geschwindigkeit);

        //FINGER INIT
        finger1 = new FingerObject(mapInfo, track);
        finger2 = new FingerObject(mapInfo, track);

        mButtonCtl = new ButtonController(this);
        mModeManager = createModeManager(layer, mButtonCtl, track, finger1, finger2, mapInfo, displaymetrics.widthPixels, displaymetrics.heightPixels, mDialogs);
    }

    //region ModeManager - create

    private ModeManager createModeManager(TD_draw_layer layer, ButtonController bc, Track track, FingerObject f1, FingerObject f2, IMapInfo mapInfo, int x, int y, Dialogs dialogs) {
        return new ModeManager(this, layer, bc, track, f1, f2, mapInfo, x, y, dialogs);
    }

    //endregion

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Only updates what getIntent returns. onCreate's extra handling does not run again for
        // the new intent.
        setIntent(newIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh resume clears the pause auto-save mark, so a later onStop may save again.
        autoSavedOnPause = false;
        alarme.update();

        if (mModeManager != null) {
            mModeManager.onResumePrefsCheck();
        }

        if (mTrack != null) {
            mTrack.refreshFilteredMaximas();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A track_speichern key in the default preferences requests the end dialog. A loaded track
        // gets the analysis-end dialog; a live one gets cancel below 5 drawn points, save
        // otherwise.
        if (prefs.contains("track_speichern")) {
            if (mTrack.isLoaded)
                mDialogs.showAnalyseBeenden(TrackDrive.this);
            else {

                if (mTrack.getDrawSize() < 5) {
                    mDialogs.showAufnahmeAbbrechen(TrackDrive.this);
                } else {
                    mDialogs.showAufnahmeSpeichern(TrackDrive.this);
                }
            }
        }
        if (prefs.contains("gpsoffset")) {
            // gpsoffset and track_speichern act as one-shot flags, because both are removed below
            // on every resume.
            mModeManager.changeMode(OFFSETMODE);
        }
        SharedPreferences.Editor edit2 = prefs.edit();
        edit2.remove("gpsoffset");
        edit2.remove("track_speichern");
        edit2.putString("clicked", getString(R.string.pref_nA));
        // commit writes synchronously, so both removed keys are gone before the next resume reads
        // them.
        edit2.commit();

        invalidate();
    }


    protected void onPause() {
        super.onPause();

        // Falls die Bildschirmsperre aktiviert wird, muss die Aufnahme gestoppt werden.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A screen that is off during pause means the device was locked. Only a live track with a
        // videoRecorder is saved here.
        if (!pm.isScreenOn()) {
            if (mTrack != null) {
                if (!mTrack.isLoaded && mTrack.videoRecorder != null) {
                    // A live video recording is auto-saved as soon as the screen turns off.
                    saveTrack(getString(R.string.TD_automatische_speicherung));
                    autoSavedOnPause = true;

                }
            }

        }
    }

    public static void clicksound() {
        Sound.click();
    }

    @Override
    protected void onStop() {
        // A loaded track only stops its video. A live video recording is saved unless onPause
        // already did so during this pause.
        if (mTrack != null) {
            if (mTrack.isLoaded) // für pausen im modus
                mTrack.videoPlayback.stopVideo();
            else if (mTrack.videoRecorder != null && !autoSavedOnPause) {
                saveTrack(getString(R.string.TD_automatische_speicherung));
            }

        }

        super.onStop();
    }

    /**
     * A loaded track returns to LadeBildschirm, and SINGLE_TOP reuses that screen if it is already
     * on top. A live video recording is stopped and deleted, not saved.
     */
    public void finishTD() {
        if (mTrack.isLoaded) {
            startActivity(new Intent(getApplicationContext(), LadeBildschirm.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (mTrack.videoRecorder != null) {
            // !!!! LÖSCHT DIE AUFNAMEN
            mTrack
                    .videoRecorder.stopAndDeleteRecording();
            // Clearing videoRecorder makes onStop skip its automatic save for this deleted
            // recording.
            mTrack.videoRecorder = null;
        }
        finish();
    }

    protected void onDestroy()

    {

        DDApp.keepConAlive(false);
        // Drops any pending storage check, so speicherTest cannot run after the fields below are
        // cleared.
        freierSpeicherHandler.removeMessages(0);

        // HANDY INTERNET STATUS
        DDApp.getStatusInet().unregisterForNetStatus(this);

        unregisterReceiver(batteryReceiver);

        unregisterScreenIntent();

        settings.unreg();
        settings = null;

        videoView = null;


        mDialogs.close();
        mDialogs = null;

        // TTS.shutUp runs before the track shuts down and instantShutUp after it. Both are skipped
        // after noBTcon cleared shutup.
        if (shutup)
            TTS.shutUp();

        if (mTrack != null) {
            mTrack.shutdown();
            mTrack = null;
        }

        if (shutup)
            TTS.instantShutUp();

        mapView = null;
        drawingLayer = null;
        res.deconstruct();
        res = null;

        Kurvenberechnung.onDestroy();

        if (mModeManager != null)
            mModeManager.shutdown();

        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    public void centerMapLive(GeoPoint gp, float gpsSpeed) {
        if (ModeManager.isMode(LIVEMODE) && gp != null && mapView != null) {
            mapView.center(gp);

            // !!!!!!!!!!!!!! ZOOMCODE !!!!!!!!!!!!!!!!!!!!!!!
            if (settings.isAutoZoom()) {
                // Each call moves the zoom by at most one level and only between 16 and 18.
                // Example: at 16 with speed 100, zoom goes to 17. At 17, speed 60 goes to 18 and
                // speed 170 goes to 16. At 18, speed 90 goes back to 17. Other zoom levels are
                // left unchanged.
                int zoom = mapView.getZoomLevel();
                switch (zoom) {
                    case 16: // default
                        if (gpsSpeed < 150)
                            mapView.directZoom(zoom + 1);
                        break;
                    case 17: // extended
                        if (gpsSpeed < 70)
                            mapView.directZoom(zoom + 1);
                        else if (gpsSpeed > 160)
                            mapView.directZoom(zoom - 1);
                        break;
                    case 18: // max
                        if (gpsSpeed > 80)
                            mapView.directZoom(zoom - 1);
                        break;
                }
            }
        }
    }

    protected boolean isRouteDisplayed() {
        // MapActivity requires this answer; false reports that no route is shown.
        return false;
    }

    /* Anstoessen des Redraws der View */

    public void invalidate() {
        // postInvalidate queues the layer's redraw on the UI thread, so this can be called from
        // other threads too.
        drawingLayer.postInvalidate();
        mapView.invalidate();
    }

    @Override
    public void onTrackLoaded(Track track) {
        // The loaded track is linked to this activity before init builds fingers and ModeManager
        // on it.
        track.setTD(this);
        mTrack = track;
        init(mapView, drawingLayer, mTrack);
        alarme.update();
        mTrack.refreshFilteredMaximas();

        // Centering reads data_geos[0], so a loaded track needs at least one point.
        mapView.center(track.data_geos[0]);

        mapView.invalidate();
        drawingLayer.invalidate();
    }

    public void saveTrack(String s) {
        // Saving needs more than 5 drawn points. With exactly 5, finishTD runs instead, and for a
        // live video recording that deletes the recording. A null s saves without storing a
        // reason.
        if (mTrack.getDrawSize() > 5) {
            mTrack.saveTrack(mapView);
            if (s != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                prefs.edit().putString(TDAUTOSAVEPREF, s).apply();
            }
        } else {
            finishTD();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (mTrack != null) {
            if (mTrack.isLoaded)
                CustomMenuActivity.callMenu(this, R.xml.pref_td_options_loaded_track);
            else
                CustomMenuActivity.callMenu(this, R.xml.pref_td_options_live);
        }
        // Returning false keeps the system menu closed; CustomMenuActivity shows a menu chosen by
        // track state instead. Nothing opens while mTrack is null.
        return false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; ModeManager decides
        // what happens.
        if (mModeManager != null)
            mModeManager.button_back_clicked();
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed unless ModeManager enables volume control, and then they go to
        // the STREAM_MUSIC control set in onCreate.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (mModeManager != null && mModeManager.isVolumeControl()) {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void noBTcon() {
        // Only an active recording is saved when the vehicle connection is lost.
        if (mTrack.isRecording) {
            shutup = false;
            DDToast.smallT(this, getString(R.string.verbindung_zum_fahrzeug_verloren));
            saveTrack(getString(R.string.TD_FZVerb_verloren));
        }
    }

    /* Wird aufgerufen wenn der Handy-Internet status geaendert wurde */
    @Override
    public void onNetStatusChanged(int status, boolean connected) {
        // Both branches redraw, so the map and layer follow the new internet setting.
        if (connected) {
            settings.setInternet(true);
            invalidate();
        } else {
            settings.setInternet(false);
            invalidate();
        }
    }

    /* Speichertest des Handy Speichers */

    void speicherTest() {
        // If external storage is not mounted, no measurement is made, but the next check is still
        // scheduled in 60 seconds.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path;
            if (schreiben_auf_sdcard) {

                path = new File(Disk.getSDCardPath());
            } else {
                path = Environment.getExternalStorageDirectory();
            }
            StatFs stats = new StatFs(path.getAbsolutePath());
            long blockSize = stats.getBlockSize(); // in Byte
            long availableBlocks = stats.getAvailableBlocks();
            // Example: 51200 available blocks of 4096 bytes give 209715200 bytes, which is 200 MB.
            // That is not below the limit, so recording continues.
            float availableFreeSpace = ((availableBlocks * blockSize) / 1024.0f) / 1024.0f; // in MB

            // Below the limit, the track is saved and the return stops further rescheduling.
            if (availableFreeSpace < VIDEO_MINIMAL_SPEICHER_LIMIT) {
                saveTrack(getString(R.string.TD_Restspeicher));
                return;
            }

        }
        freierSpeicherHandler.sendEmptyMessageDelayed(0, 60000);
    }

    @Override
    public int getFingerPos() {
        // Without a track, 0 is reported instead of asking finger1.
        return (mTrack != null) ? finger1.getPos() : 0;
    }

    @Override
    public void setFingerPos(int pos) {


        if (mTrack != null) {
            finger1.setPos(pos);
            // Quick stats are only recalculated for positions above 0.
            if (pos > 0) {
                mTrack.quickStats.calcTimeDist(pos);
            }
        }
        invalidate();
    }

    public void fingerSwitchCheck() {
        int f1 = finger1.getPos();
        int f2 = finger2.getPos();

        // Keeps finger1 at or before finger2. Example: f1 = 30 and f2 = 10 are swapped. With both
        // at 20, finger1 moves to 19 only if finger2.moveScopeForward returns true.
        if (f1 > f2) {
            finger2.setPos(f1);
            finger1.setPos(f2);
        } else if (f1 == f2) {
            if (finger2.moveScopeForward()) {
                finger1.setPos(f1 - 1);
            }
        }
    }

    private void registerScreenIntent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts are only delivered to receivers registered at runtime, so
        // this is done in code.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterScreenIntent() {
        // Pairs with the registration made in onCreate; onDestroy calls it once.
        unregisterReceiver(mBroadcastReceiver);
    }
}
