/*
 * Runs the track-drive screen. onCreate inflates the layout and finds the draw layer, map view and
 * video view. It then checks the launch extras and creates a TrackActivityController that either
 * loads passed values or starts a live session with or without video; without a recognised extra
 * the activity finishes. Lifecycle calls are forwarded to the map view and the controller, and
 * most later decisions read the controller's current mode (video or tracking). Broadcast receivers
 * save the track on a very low battery and notify the recorder when the screen goes off, and a
 * main-thread handler repeats a free-space check.
 */
package com.valdatia.trackdrive;

import app.events.ConnectionEvents;

import app.map.MapController;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.overlay.DashPainter;
import app.overlay.LayoutIds;
import app.overlay.MapModes;
import app.overlay.ToolbarIds;
import app.overlay.TrackActivityController;
import app.overlay.TrackFiles;
import app.overlay.ViewIds;
import app.prefs.PrefRegistry;
import app.sound.SoundController;
import app.ui.Toasts;
import app.ui.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.commons.prefs.Prefs.TrackDrive.FarbwahlMgl;
import com.valdatia.trackdrive.archiv.LadeBildschirm;

public class TrackDriveV2 extends BaseActivity implements ConnectionEvents.ConnectionListener, MapController {
        public TD_draw_layer drawLayer;
        TDMapView mapView;
        Handler premiumHandler;
        private VideoView videoView;
        private boolean releaseOnDestroy = true;


        public TrackActivityController controller;

        public static boolean active = true;
        /**
         * Holds the last value passed to onNetStatusChanged, shared statically.
         */
        public static boolean settingsChanged = false;
        DashPainter helper;
        /**
         * Message 0 runs checkLowSpace, which reposts message 0 after 60 s while space suffices.
         * The check therefore repeats until storage runs low or onDestroy removes the pending
         * messages.
         */
        private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                        if (msg.what == 0) {
                                checkLowSpace();
                        }
                        super.handleMessage(msg);
                }
        };



        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        // ACTION_BATTERY_CHANGED is sticky, so this receiver also gets the current
                        // state right after registration. -1 marks a missing level extra. Only raw
                        // levels 0, 1 and 2 save the track; the level is not divided by
                        // EXTRA_SCALE.
                        int level = intent.getIntExtra(
                                        BatteryManager.EXTRA_LEVEL, -1);
                        if (level < 3 && level != -1)
                                controller.saveTrack();
                }
        };

        // spherical Mercator projection in metres
        public static void project(LatLng src, Point dst) {
                final double k = 6378137D;
                double lat = Math.toRadians(src.latitude);
                double lon = Math.toRadians(src.longitude);
                // y is negated so that north has smaller y, matching screen coordinates, and the
                // casts truncate to whole metres. Example: latitude 0, longitude 1° gives x =
                // 111319 and y = 0.
                dst.y = -(int) (k * Math.log(Math.tan(Math.PI / 4 + lat / 2)));
                dst.x = (int) (k * lon);
        }


        private void registerScreenReceiver() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);

                // Paired with unregisterScreenReceiver, which onDestroy calls.
                registerReceiver(screenReceiver, filter);
        }

        private void unregisterScreenReceiver() {
                unregisterReceiver(screenReceiver);
        }


        private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // Only a video-mode recorder is told about screen-off; the screen-on
                        // branch does nothing.
                        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                                if (controller != null && controller.getCurrentMode() != null
                                                && controller.getCurrentMode().videoMode)
                                        controller.getCurrentMode().recorder
                                                        .onScreenOff();
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        }
                }
        };

        @Override
        public void openMenu(int id) {

                // Id 0 goes through onCreateOptionsMenu, which picks a menu by mode; any other id
                // launches that custom menu directly.
                if (id == 0)
                        onCreateOptionsMenu(null);
                else
                        CustomMenuActivity.launch(this, id);

        }

        /** Shows the message of the given string id. */
        public void showStatus(int messageId) {
                Toasts.showShortResource(this, messageId);
        }

        public void refreshViews() {
                // postInvalidate schedules the draw layer's redraw on the UI thread.
                drawLayer.postInvalidate();
                mapView.invalidate();
        }

        void checkLowSpace() {
                long availSpace = StorageUtils.getFreeSpaceMb(TrackFiles.storageDir());
                // Below 200 from getFreeSpaceMb, the low-storage message is shown once and no
                // further check is scheduled.
                if (availSpace < 200) {
                        if (controller.getCurrentMode() != null)
                                controller.getCurrentMode().showMessage(getString(ViewIds.lowStorageMessage));
                } else {
                        messageHandler.sendEmptyMessageDelayed(0, 60_000);
                }

        }

        @Override
        public void onNetStatusChanged(int id, boolean value) {
                settingsChanged = value;
                refreshViews();
        }

        @Override
        public void onBackPressed() {
                if(controller != null) controller.onBack();

        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Both receivers are registered first; onDestroy unregisters them.
                registerReceiver(this.batteryReceiver, new IntentFilter(
                                Intent.ACTION_BATTERY_CHANGED));
                registerScreenReceiver();
                helper = new DashPainter(this,
                                this.getApplicationContext());
                // Each launch resets the beep preference to false and, below, the colour choice to
                // FarbwahlMgl.geschwindigkeit.
                PrefRegistry.GeneralPrefs.beepCheckbox.setValue(false);
                // The content view must be set before the findViewById calls below.
                setContentView(LayoutIds.trackDrive);

                drawLayer = (TD_draw_layer) findViewById(ToolbarIds.drawLayer);
                findViewById(ToolbarIds.hiddenView).setVisibility(View.INVISIBLE);
                mapView = (TDMapView) findViewById(ToolbarIds.mapView);
                // The saved state goes to the map view, which receives every later lifecycle call
                // from this activity.
                mapView.onCreate(savedInstanceState);
                videoView = (VideoView) findViewById(ToolbarIds.videoView);
                videoView.setVisibility(View.GONE);
                BaseApplication.getDataManager().registerForNetStatus(this);



                PrefRegistry.TdPrefs.colorChoice.setValue(
                                FarbwahlMgl.geschwindigkeit);

                Intent in = getIntent();
                // Extras are tested in the order gotFile, video, novideo, and each is removed once
                // read so later getIntent() reads no longer see it. A key that is present but
                // false starts nothing and does not finish the activity.
                if (in.hasExtra("gotFile")) {
                        if (in.getExtras().getBoolean("gotFile", false)) {
                                in.removeExtra("gotFile");
                                ContentValues cv = in.getExtras()
                                                .getParcelable("parcel");
                                in.removeExtra("parcel");
                                // Starts from the ContentValues passed under "parcel".
                                controller = new TrackActivityController(this, drawLayer, mapView,
                                                videoView);
                                controller.startWithValues(cv);

                        }
                } else if (in.hasExtra("video")) {

                        if (in.getBooleanExtra("video", false)) {
                                in.removeExtra("video");
                                // The first free-space check comes after 10 s and then repeats
                                // itself; the suspended flag set next is cleared in onPause when
                                // finishing.
                                messageHandler.sendEmptyMessageDelayed(0, 10_000);
                                BaseApplication.setSuspended(true);
                                // Video sessions hide the map; the novideo branch leaves it
                                // visible.
                                this.mapView.hide();
                                controller = new TrackActivityController(this, drawLayer, mapView,
                                                videoView);
                                controller.startLive(true);
                                // With elmEnabled set and no true "prem" extra, a one-shot
                                // reminder is shown after 60 s; onPause cancels it when finishing.
                                if (PrefRegistry.GeneralPrefs.elmEnabled.getValue() && !getIntent().getBooleanExtra("prem", false)) {
                                        premiumHandler = new Handler(Looper.getMainLooper()) {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                        if (controller.getCurrentMode() != null)
                                                                controller.getCurrentMode().showMessage(getString(ViewIds.premiumMessage));
                                                }
                                        };
                                        premiumHandler.sendEmptyMessageDelayed(0, 60_000);
                                }

                        }

                } else if (in.hasExtra("novideo")) {

                        if (in.getBooleanExtra("novideo", false)) {
                                in.removeExtra("novideo");
                                messageHandler.sendEmptyMessageDelayed(0, 10_000);
                                BaseApplication.setSuspended(true);

                                this.controller = new TrackActivityController(this, drawLayer, mapView,
                                                videoView);
                                controller.startLive(false);
                                if (PrefRegistry.GeneralPrefs.elmEnabled.getValue() && !getIntent().getBooleanExtra("prem", false)) {
                                        premiumHandler = new Handler(Looper.getMainLooper()) {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                        if (controller.getCurrentMode() != null)
                                                                controller.getCurrentMode().showMessage(getString(ViewIds.premiumMessage));
                                                }
                                        };
                                        premiumHandler.sendEmptyMessageDelayed(0, 60_000);
                                }

                        }

                } else {
                        // No recognised extra, so nothing is started and the activity closes.
                        finish();
                }


        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

                // Returns false in every case, so no system menu appears; a custom menu activity
                // is launched instead, chosen by whether the mode records video.
                if (controller.getCurrentMode() == null) return false;

                if (controller.getCurrentMode().videoMode)
                        CustomMenuActivity.launch(this,  MapModes.videoMenu);
                else
                        CustomMenuActivity.launch(this, MapModes.defaultMenu);

                return false;
        }

        @Override
        protected void onDestroy() {
                // Teardown order: the map view first, then pending low-space checks, net-status
                // registration and both receivers. Sound stops before the mode is destroyed and is
                // released after it; releaseOnDestroy is initialised true and not reassigned in
                // this class.
                mapView.onDestroy();
                messageHandler.removeMessages(0);
                BaseApplication.getDataManager().unregisterForNetStatus(this);
                unregisterReceiver(this.batteryReceiver);
                unregisterScreenReceiver();
                videoView = null;
                if (releaseOnDestroy)
                        SoundController.stop();

                if (controller != null && controller.getCurrentMode() != null)
                        controller.getCurrentMode().destroy();
                if (releaseOnDestroy)
                        SoundController.release();

                mapView = null;
                drawLayer = null;

                helper =null;
                // The controller's pause hook runs last, after the mode is destroyed.
                if (controller != null)
                        controller.onActivityPause(this);
                try {
                        super.onDestroy();
                } catch (Exception e) {
                        // ignore
                }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        // Volume keys are consumed, leaving system volume unchanged, unless the
                        // controller enables them.
                        if (controller.volumeKeysEnabled())
                                return super.onKeyDown(keyCode, event);
                        return true;
                }
                return super.onKeyDown(keyCode, event);
        }

        @Override
        public void onLowMemory() {

                super.onLowMemory();
                mapView.onMapLowMemory();

        }

        @Override
        public void onNewIntent(final Intent newIntent) {

                super.onNewIntent(newIntent);
                // Stores the new intent so later getIntent() calls see it; no session is started
                // from it here.
                setIntent(newIntent);


        }

        @Override
        protected void onPause() {
                super.onPause();
                mapView.onPause();
                // When finishing, a video mode hands over to LadeBildschirm, with SINGLE_TOP
                // reusing an instance already on top. A tracking mode instead releases its tracker
                // and clears the reference.
                if (isFinishing()) {

                        if (controller.getCurrentMode() != null && controller.getCurrentMode().videoMode) {

                                Intent ladeBildschirm = new Intent(
                                                getApplicationContext(), LadeBildschirm.class);
                                ladeBildschirm.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(ladeBildschirm);

                        } else {
                                if (controller.getCurrentMode() != null && controller.getCurrentMode().tracker != null) {
                                        controller.getCurrentMode().tracker.release();
                                        controller.getCurrentMode().tracker = null;
                                }
                        }
                        if (premiumHandler != null)
                                premiumHandler.removeMessages(0);
                }
                PowerManager pm = (PowerManager) this
                                .getSystemService(Context.POWER_SERVICE);

                // If the screen is already off, a non-video mode that still has a tracker gets
                // onStop called directly, which runs its background-message path.
                if (!pm.isScreenOn() && controller.getCurrentMode() != null)
                        if (controller.getCurrentMode().videoMode == false && controller.getCurrentMode().tracker != null)
                                onStop();

                // Reverses the setSuspended(true) made by the live branches of onCreate.
                if (isFinishing())
                        BaseApplication.setSuspended(false);
        }

        @Override
        protected void onResume() {
                super.onResume();
                mapView.onResume();
                if (this.controller != null) {
                        this.controller.resume();
                }

                SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());

                // The keys "track_speichern" and "gpsoffset" act as one-shot flags: their presence
                // triggers a track save or handleAction(9). Both keys are removed below, so each
                // fires only once.
                if (settings.contains("track_speichern")) {
                        this.controller.saveTrack();
                }

                if (settings.contains("gpsoffset")) {

                        this.controller.handleAction(9);
                }

                SharedPreferences.Editor editor = settings.edit();
                editor.remove("gpsoffset");
                editor.remove("track_speichern");
                editor.putString("clicked", getString(ViewIds.clickedValue));

                // apply writes the changes asynchronously.
                editor.apply();
                this.refreshViews();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {

                super.onSaveInstanceState(outState);
                mapView.onSaveInstanceState(outState);


        }

        @Override
        protected void onStart() {

                super.onStart();
                mapView.onStart();

        }

        @Override
        protected void onStop() {
                mapView.onStop();
                // Video mode forwards the stop to its recorder; otherwise the background message
                // is shown unless the activity is finishing.
                if (controller.getCurrentMode() != null) {
                        if (controller.getCurrentMode().videoMode) {
                                if (controller.getCurrentMode().recorder != null)
                                        controller.getCurrentMode().recorder
                                                        .onActivityStop();
                        } else {
                                if (!isFinishing())
                                        controller.getCurrentMode().showMessage(
                                                        getString(ViewIds.backgroundMessage));

                        }
                }
                super.onStop();
        }


}
