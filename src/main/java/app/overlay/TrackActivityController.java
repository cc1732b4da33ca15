/*
 * Coordinates the track drive screen. It owns the trip recorder, two track cursors, the overlay
 * manager and one overlay per mode, and forwards map, toolbar, session and video events to them.
 * Setup has two phases: startLive or startWithValues creates the recorder and asks the map view
 * for the map, and startIfReady builds everything else once both recorderReady and mapReady are
 * true. setMode swaps the active overlay and records the previous mode, so restoreMode can go back
 * one step. Most overlay callbacks delegate straight to currentOverlay and so depend on
 * startIfReady having run.
 */
package app.overlay;

import android.app.Activity;
import android.content.ContentValues;
import android.location.Location;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;
import com.valdatia.trackdrive.TD_draw_layer;
import com.valdatia.trackdrive.TrackDriveV2;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.maps.MapController;
import app.maps.OnMapReadyCallback;
import app.track.ProcessTrackTask;
import app.tracking.RouteTracker;
import app.ui.Toasts;
import ui.stats.TripStatsPanel;
import overlay.OverlayManager;
import ui.overlay.BaseOverlay;
import ui.overlay.DataOverlay;
import ui.overlay.GraphOverlay;
import ui.overlay.InfoOverlay;
import ui.overlay.MapToolbar;
import ui.overlay.PointSelectOverlay;
import ui.overlay.ReplayOverlay;
import ui.overlay.SegmentOverlay;
import ui.overlay.SimpleOverlay;
import ui.overlay.StartOverlay;
import ui.overlay.StatsOverlay;
import ui.overlay.ZoomModeOverlay;
import listener.PauseListener;
import listener.SessionListener;
import app.map.ToolbarListener;
import app.video.VideoCallback;
import app.video.VideoSink;
import gps.FixPoint;

public class TrackActivityController
        implements
        MapController.Listener,
        ToolbarListener,
        SessionListener,
        BaseOverlay.OverlayContext,
        RouteTracker.TrackListener,
        TripRecorder.SaveCallback,
        OnMapReadyCallback,
        TrackCursor.IndexListener,
        VideoCallback,
        FixPoint {

    /**
     * Start and end of the selected range on the track; null until startIfReady. The start cursor
     * also follows and sets the video position.
     */
    TrackCursor startCursor, endCursor;
    private TD_draw_layer drawLayer;
    private MapToolbar toolbar;
    private TripRecorder recorder;
    private OverlayManager overlayManager;
    private TDMapView mapView;
    private TrackDriveV2 driveScreen;
    private VideoView videoView;

    public TrackActivityController(TrackDriveV2 driveScreen, TD_draw_layer drawLayer, TDMapView mapView, VideoView videoView) {
        this.driveScreen = driveScreen;
        this.drawLayer = drawLayer;
        this.mapView = mapView;
        mapView.setClickListener(this);
        this.videoView = videoView;
        toolbar = new MapToolbar(driveScreen, driveScreen);
        toolbar.setListener(this);
    }

    // ===== Mode & Overlay =====
    static final int TDSTART = 0;
    /**
     * Mode ids accepted by setMode, each selecting one overlay. handleAction compares a raw action
     * number against TDMAPOFFSET (9).
     */
    static final int TDACTIVE = 1;
    static final int TDLIVE = 2;
    static final int TDANALYSE = 3;
    static final int TDFINGER = 4;
    static final int TDSEGMENT = 5;
    static final int TDGRAPH = 6;
    static final int TDSTATS = 7;
    static final int TDREPLAY = 8;
    static final int TDMAPOFFSET = 9;

    /**
     * Static, so isMode works without an instance and reports the mode last set by any controller.
     */
    private static int mode;
    /**
     * Previous mode for restoreMode; it starts at 0 (TDSTART) and is -1 after a restore.
     */
    private int savedMode;

    private BaseOverlay currentOverlay;
    private BaseOverlay initOverlay;
    private BaseOverlay startOverlay;
    private BaseOverlay liveOverlay;
    private BaseOverlay analyseOverlay;
    private BaseOverlay fingerOverlay;
    private BaseOverlay segmentOverlay;
    private BaseOverlay graphOverlay;
    private BaseOverlay statsOverlay;
    private BaseOverlay replayOverlay;
    private BaseOverlay offsetOverlay;

    public static boolean isMode(int tdmode) {
        return mode == tdmode;
    }

    /**
     * Exits the old overlay before showing the new one, then hands it to the draw layer. next must
     * not be null, and the overlays exist only after startIfReady.
     */
    private void switchTo(BaseOverlay next) {
        if (currentOverlay != null) currentOverlay.onExit();
        currentOverlay = next;
        currentOverlay.onShow();
        drawLayer.setActiveMode(currentOverlay); // 更新繪圖層參考
    }

    // ===== Lifecycle =====
    public void onActivityPause(Activity activity) {
        // overlayManager is created in startIfReady, hence the null check.
        if (overlayManager != null) overlayManager.onStop();
    }

    @Override
    public void onPrepared() {
        // Relies on dialogs, which startIfReady creates.
        dialogs.showInfoDialog(driveScreen);
    }

    @Override
    public void onExitRequested() {
        TripRecorder recorder = this.recorder;
        if (recorder == null || dialogs == null) {
            return;
        }
        // A stored drive asks for confirmation. Fewer than 5 points shows the info dialog, and
        // otherwise the retry dialog appears. dialogs exists only after startIfReady.
        if (recorder.loaded) {
            dialogs.showConfirmDialog(driveScreen);
        } else if (recorder.getStatus() < 5) {
            dialogs.showInfoDialog(driveScreen);
        } else {
            dialogs.showRetryDialog(driveScreen);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Each resume shows the live overlay, whatever mode was active before.
        setMode(TDLIVE);
    }

    @Override
    public boolean isLocked() {
        // Lock state, menu, enter, cancel, refresh and primary action are all decided by the
        // active overlay, which the first setMode in startIfReady sets.
        return currentOverlay.isLocked();
    }

    @Override
    public void onMenuPressed() {
        currentOverlay.onMenuPressed();
    }

    // ===== Overlay callback =====
    @Override
    public void onEnter() {
        currentOverlay.onEnter();
    }

    @Override
    public void onCancel() {
        currentOverlay.onCancel();
    }

    @Override
    public void onRefresh() {
        currentOverlay.onRefresh();
    }

    @Override
    public void onPrimaryAction() {
        currentOverlay.onPrimaryAction();
    }

    // ===== Dialogs =====
    TrackDialogs dialogs ;

    @Override
    public void setMode(int newMode) {
        savedMode = mode; // 進入新模式前記住舊模式

        // An unknown newMode leaves mode and the overlay unchanged, but still overwrites savedMode
        // and redraws. Example: setMode(TDGRAPH) while in TDANALYSE leaves savedMode 3 and mode 6.
        switch (newMode) {
            case TDSTART:
                mode = TDSTART;
                switchTo(initOverlay);
                break;
            case TDACTIVE:
                mode = TDACTIVE;
                switchTo(startOverlay);
                break;
            case TDLIVE:
                mode = TDLIVE;
                switchTo(liveOverlay);
                break;
            case TDANALYSE:
                mode = TDANALYSE;
                switchTo(analyseOverlay);
                break;
            case TDFINGER:
                mode = TDFINGER;
                switchTo(fingerOverlay);
                break;
            case TDSEGMENT:

                mode = TDSEGMENT;
                switchTo(segmentOverlay);
                break;
            case TDGRAPH:
                mode = TDGRAPH;
                switchTo(graphOverlay);
                break;
            case TDSTATS:
                mode = TDSTATS;
                switchTo(statsOverlay);
                break;
            case TDREPLAY:
                mode = TDREPLAY;
                switchTo(replayOverlay);
                break;
            case TDMAPOFFSET:
                mode = TDMAPOFFSET;
                switchTo(offsetOverlay);
                break;
        }
        // Redraws so the draw layer paints with the overlay just set.
        drawLayer.invalidate();
    }

    @Override
    public TrackCursor getEndCursor() {
        return endCursor;

    }

    @Override
    public TDMapView getMapView() {
        return mapView;
    }

    @Override
    public MapToolbar getToolbar() {
        return toolbar;
    }

    // ===== UI Access =====

    @Override
    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    // ===== Location callback =====
    @Override
    public void onLocation(Location location) {
        // The live overlay is always the DataOverlay built in startIfReady; location updates
        // refresh it even while another mode is showing.
        DataOverlay dataOverlay = (DataOverlay)liveOverlay;
        dataOverlay.viewDrawable.update(location);
        drawLayer.invalidate();
    }

    @Override
    public LatLng getLatLng() {
        // Null before startIfReady has built the cursors.
        if(startCursor != null) {
            return startCursor.getLatLng();
        }
        return null;
    }

    @Override
    public void onSaved() {
        // For a stored drive this is the only place recorderReady becomes true, because
        // startWithValues does not set it. The overlays are therefore built after the save
        // callback arrives.
        recorderReady = true;
        this.recorder.maximaTracker.showAll();
        startIfReady();
    }

    boolean recorderReady = false;
    boolean mapReady = false;
    boolean initialized = false;
    @Override
    public void onMapReady(MapController map) {
        mapReady = true;
        startIfReady();
    }

    // builds the cursors and overlays once both the recorder and the map are ready
    void startIfReady() {
        // initialized makes a second onSaved or onMapReady a no-op instead of rebuilding cursors
        // and overlays.
        if(!initialized && recorderReady && mapReady) {
            initialized = true;
            dialogs = new TrackDialogs(this.recorder);
            // The boolean is true for the start cursor only. Both cursors report index changes
            // back through onIndexChanged.
            startCursor = new TrackCursor(this.recorder, mapView.getF1() , mapView, true, this);
            endCursor = new TrackCursor(this.recorder, mapView.getF2(), mapView, false, this);
            mapView.setFpos(this);
            overlayManager = new OverlayManager(driveScreen, driveScreen, mapView, startCursor, endCursor, this.recorder);
            // Setup Overlay
            analyseOverlay = new PointSelectOverlay("Analyse", this);
            fingerOverlay = new ZoomModeOverlay("Finger", this);
            segmentOverlay = new SegmentOverlay("Segment", this);
            graphOverlay = new GraphOverlay("Graph", this);
            statsOverlay = new StatsOverlay("Stats", this);
            offsetOverlay = new SimpleOverlay("Offset", this);
            replayOverlay = new ReplayOverlay("Replay", this);
            initOverlay = new InfoOverlay("Init", this, driveScreen);
            startOverlay = new StartOverlay("Start", this, driveScreen);

            liveOverlay = new DataOverlay("Live", this);

            // 設定listener
            this.recorder.maximaTracker.setListener((DataOverlay) liveOverlay);

            // A stored drive places both markers and opens in analyse mode. Otherwise the start
            // overlay is shown.
            if (this.recorder.loaded) {
                mapView.setMarkerPositions(this.recorder.routeBuffer.getFirstPoint(), this.recorder.routeBuffer.getLastPoint());
                this.setMode(TDANALYSE);
            } else {
                this.setMode(TDSTART);
            }
        }
    }

    @Override
    public void showStatus(int code) {
        driveScreen.showStatus(code);
    }

    @Override
    public void onLatLngSelected(LatLng latLng) {
        if (currentOverlay != null) {
            // Hides the overlay without leaving it; mode stays the same.
            currentOverlay.onHide();
        }
    }

    @Override
    public TrackCursor getStartCursor() {
        return startCursor;
    }

    @Override
    public TripRecorder getRecorder() {
        return recorder;
    }

    @Override
    public void updateStatus() {
        TripRecorder recorder = this.recorder;
        // Always marks the recorder paused, but notifies the pause listener only when notification
        // is enabled and a listener is set.
        recorder.paused = true;
        if (recorder.pauseListenerEnabled) {
            PauseListener pauseListener = recorder.pauseListener;
            if (pauseListener != null) {
                pauseListener.onPaused();
            }
        }
    }

    @Override
    public void onFinished() {
        if (recorder != null && recorder.paused) {
            // Acts only for a paused recorder: shows the finished toast and sets the car name from
            // a string resource.
            Toasts.showShortResource(driveScreen, ViewIds.finishedToast);
            recorder.setCar(driveScreen.getString(ViewIds.carName));
        }
    }

    @Override
    public void onFirstFix() {
        // The first GPS fix moves from the start screen to the active overlay.
        setMode(TDACTIVE);
    }

    @Override
    public void onStart() {
        // The recording has started; onResume, which follows at once, shows the live overlay.
        // A video drive starts its camera recording with it.
        if (recorder.hasVideo) recorder.videoSink.startRecording();
    }

    public void stopSession() {
        if (overlayManager != null) {
            overlayManager.refreshTrackLine();
        }
    }

    @Override
    public void restoreMode() { // 回到上一個模式
        // Throws when an earlier restore already cleared savedMode, so two restores without a
        // setMode in between fail. Example: in TDGRAPH after TDANALYSE, setMode(3) stores 6 as
        // savedMode, which is then cleared to -1.
        if (savedMode < 0) throw new IllegalArgumentException("no history mode");
        setMode(savedMode);
        savedMode = -1;
    }

    @Override
    public int getStartIndex() {
        // 0 until the cursors exist.
        if(startCursor != null) {
            return startCursor.getIndex();
        }
        return 0;
    }

    @Override
    public int getEndIndex() {
        if(endCursor != null) {
            return endCursor.getIndex();
        }
        return 0;
    }
    public void startLive(boolean live) {
        // A new recorder counts as ready at once, so only the map callback remains before
        // startIfReady can proceed.
        recorder = new TripRecorder(driveScreen, this, mapView, live);
        recorderReady = true;
        mapView.addMapWhenReady(this);
    }

    public void startWithValues(ContentValues cv) {
        // A stored drive waits for onSaved before recorderReady becomes true.
        recorder = new TripRecorder(driveScreen, mapView, cv, this, this);
        mapView.addMapWhenReady(this);
    }

    @Override
    public void onProcessTrack() {
        // Processes the range between the two cursors; the overlay manager's status overlay is
        // cast to TripStatsPanel.
        new ProcessTrackTask(driveScreen, recorder, startCursor.getIndex(), endCursor.getIndex(), (TripStatsPanel) getOverlayManager().getStatusOverlay());
    }

    @Override
    public void onEndIndexChanged(int index) {
        if (endCursor != null) {
            // Ignored until the cursors exist.
            endCursor.setIndex(index);
        }
    }

    @Override
    public void onStartIndexChanged(int index) {
        if (startCursor != null) {
            startCursor.setIndex(index);
        }
    }

    @Override
    public void onIndexChanged(TrackCursor cursor) {
        // Any cursor move redraws the layer.
        drawLayer.invalidate();
    }

    // ===== Drive screen =====
    @Override
    public void openMenu(int xmlId) {
        driveScreen.openMenu(xmlId);
    }

    @Override
    public void onPlaybackStarted() {
        toolbar.showPauseIcon();
    }

    @Override
    public void onPlaybackStopped() {
        toolbar.showPlayIcon();
    }

    /** The replayed video moves the cursor to its sample, so the values follow the video. */
    @Override
    public void report(int progress) {
        // The video progress is used directly as a track sample index.
        startCursor.setIndex(progress);
    }

    /** Playback starts where the cursor is. */
    @Override
    public int getProgress() {
        return startCursor.getIndex();
    }

    /**
     * The running drive as the screen sees it: null until the map and the recorder are ready.
     */
    public static final class DriveMode {
        public final boolean videoMode;
        public final VideoSink recorder;
        public RouteTracker tracker;
        private final TripRecorder trip;

        /**
         * Takes the video flag, sink and route tracker from the recorder once, at construction.
         */
        DriveMode(TripRecorder trip) {
            this.trip = trip;
            videoMode = trip.hasVideo;
            recorder = trip.videoSink;
            tracker = trip.getRouteTracker();
        }

        public void showMessage(String text) {
            trip.showMessage(text);
        }

        public void destroy() {
            trip.release();
        }
    }

    private DriveMode currentMode;

    public DriveMode getCurrentMode() {
        // Built once after initialization and cached; null before that.
        if (currentMode == null && initialized)
            currentMode = new DriveMode(recorder);
        return currentMode;
    }

    /**
     * Stops a live recording and saves it; a stored drive is not saved again.
     */
    public void saveTrack() {
        // Only a recording that was not loaded from storage is stopped and saved.
        if (!recorder.loaded)
            recorder.onRecordingStopped(null);
    }

    /** Menu action 9 opens the GPS offset pad. */
    public void handleAction(int action) {
        // Ignored before startIfReady, when the offset overlay does not yet exist.
        if (action == TDMAPOFFSET && initialized)
            setMode(TDMAPOFFSET);
    }

    public void onBack() {
        // After startIfReady an overlay is always active, so back refreshes it. The screen closes
        // only before startIfReady has run, when both currentOverlay and dialogs are still null.
        if (currentOverlay != null)
            currentOverlay.onRefresh();
        else if (dialogs == null)
            driveScreen.finish();
    }

    /** Shows the current overlay again, e.g. after the menu closed. */
    public void resume() {
        if (currentOverlay != null)
            currentOverlay.onShow();
        drawLayer.invalidate();
    }

    /** The volume keys are for the video in replay only. */
    public boolean volumeKeysEnabled() {
        // True only while the replay overlay is the current mode.
        return mode == TDREPLAY;
    }
}
