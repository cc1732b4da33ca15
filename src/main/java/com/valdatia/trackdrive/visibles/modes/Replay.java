/*
 * Runs the replay screen. Enabling it hides the map, registers this mode as the playback callback
 * and starts the video; disabling pauses, unregisters, shows the map and recenters it on the first
 * finger. Touches are routed here by hand, not through the base class lists, and the target
 * depends on whether the map or the video is showing and whether the slider bar is up. The slider
 * bar's visibility lives in bar_visi: touch handling sets it, and a delayed handler message clears
 * it after four seconds without touch activity. Playback callbacks switch the play/pause button.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.valdatia.basic.DDToast;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.video.PlaybackManager;
import com.valdatia.trackdrive.visibles.visi_elements.ReplaySchieber;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;
import com.valdatia.trackdrive.visibles.visi_elements.TD_TouchView;
import com.valdatia.trackdrive.visibles.visi_elements.TD_View;

import java.util.ArrayList;

public class Replay extends TDMode implements PlaybackManager.IVideoStateCallback {
	
	TD_TouchView replayView, schiebe_balken, fingerleiste, zoombuttons;

	ArrayList<TD_View> mapElemente;

	TD_TouchView touched_element;
	
	/**
	 * Only message 0 is ever posted. A touch down or disable removes it, and later events repost
	 * it, so the bar hides only after 4000 ms with no touch. The no-argument Handler binds to the
	 * looper of the thread that constructs this mode.
	 */
	Handler visiHandler = new Handler() {
		public void handleMessage(Message msg) { // schaltet die balken aus:
			bar_visi = false; // lässt die bar wieder verschwinden
			mTrackDrive.invalidate(); // macht den screen neu ohne balken
		};
	};

	boolean bar_visi = false; // ob der Balken mit den buttons zum Vor und zurückspulen angezeigt werden soll

	boolean balken_touched = false;

	public Replay(String name, TDViewRepo viewRepo) {
		super(name);

		replayView = viewRepo.getReplay();
		// The slider is created fresh for this mode rather than taken from the repository.
		schiebe_balken = new ReplaySchieber();
		fingerleiste = viewRepo.getFingerButtonLeisteSingle();
		zoombuttons = viewRepo.getZoomButtons();

		// These are drawn in list order when the map is visible, so later entries paint over
		// earlier ones. fingerleiste and zoombuttons are also hit-tested by hand in
		// checkAndHandleTouch, because this mode never fills the base class view lists.
		mapElemente = new ArrayList<TD_View>();
		mapElemente.add(viewRepo.getColorTrack());
		mapElemente.add(viewRepo.getMarker());
		mapElemente.add(viewRepo.getStartZiel());
		mapElemente.add(viewRepo.getFinger1());
		mapElemente.add(viewRepo.getNoInet());
		mapElemente.add(viewRepo.getScalebar());
		mapElemente.add(fingerleiste);
		mapElemente.add(zoombuttons);
	}

	@Override
	public void button_1_clicked() {
		mTrack.videoPlayback.playPause();
	}

	@Override
	public void button_2_clicked() {
		mTrack.videoPlayback.stopVideo();
	}

	@Override
	public void button_3_clicked() {
		mTrack.videoPlayback.jump();
	}

	@Override
	public void button_4_clicked() {
		// Toggling works only for a loaded track that has a video. The label names the view the
		// next press switches to: with the map showing it reads TD_Video.
		if (mTrack.isLoaded && mTrack.videoAvail) {
			if (mapView.getVisibility() != View.VISIBLE) {
				mapView.show();
				buttonCtl.bbb_button4.setText(R.string.TD_Video);
			} else {
				mapView.hide();
				buttonCtl.bbb_button4.setText(R.string.TD_Karte);
			}
		} else {
			if (mTrack.isLoaded)// statistik schon vorhanden:
				DDToast.smallT(mTrackDrive, mTrackDrive.getString(R.string.TD_kein_video));
			else
				// statistik noch nicht vorhanden
				DDToast.smallT(mTrackDrive, mTrackDrive.getString(R.string.TD_bei_aufnahme_nicht_mglich));
		}
	}

	@Override
	public void button_back_clicked() {
		changeMode(FINGERMODE);
	}

	@Override
	public boolean checkAndHandleTouch(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Always returns true, so every event counts as consumed. On down in map mode the zoom
		// buttons win, then the color bar, then the slider if it is visible. A down that hits
		// nothing hides a visible bar or shows a hidden one.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			visiHandler.removeMessages(0);
			boolean map_mode = (mapView.getVisibility() == View.VISIBLE);
			if (map_mode)
			{
				if (zoombuttons.onDown(x, y)) // karte unten rechts
					touched_element = zoombuttons;
				else if (fingerleiste.onDown(x, y)) // farbleiste
					touched_element = fingerleiste;
				else if (bar_visi)
				{
					if (schiebe_balken.onDown(x, y)) // balken unten
						touched_element = schiebe_balken;
					else
						// nix berührt
						bar_visi = false;
				}
				else
					bar_visi = true; // balken anzeigen
			}
			else
				// Video momentan aktiv
			if (bar_visi)
			{
				// In video mode, replayView is hit-tested only while the bar is hidden; once the
				// bar shows, only the slider can capture the touch.
				if (schiebe_balken.onDown(x, y)) // balken
					touched_element = schiebe_balken;
				else
					// nix berührt
					bar_visi = false;
			}
			else
			{
				// video aktiv, balken aus
				if (replayView.onDown(x, y)) // erkennt ob
												// Berührung
					touched_element = replayView;
				else
					bar_visi = true; // balken anzeigen
			}
		}
		else if (touched_element != null && event.getAction() == MotionEvent.ACTION_MOVE)
		{ // berührtes element mitdrehen:
			touched_element.onMove(x, y);
		}
		else if (touched_element != null && event.getAction() == MotionEvent.ACTION_UP)
		{ // Element loslassen:
			// A release plays the click sound if the element reports a click, and restarts the
			// four-second hide timer while the bar is up.
			if (touched_element.onUp(x, y) == true)
			{
				TrackDrive.clicksound();
			}
			if (bar_visi)
				visiHandler.sendEmptyMessageDelayed(0, 4000); // Melden wegen Timeout
			touched_element = null;
		}
		else if (bar_visi)
		{
			// Any other event while the bar is up, such as a move with nothing captured, pushes
			// the hide timeout back.
			visiHandler.removeMessages(0);
			visiHandler.sendEmptyMessageDelayed(0, 4000); // Melden wegen Timeout
		}

		return true;
	}

	@Override
	public void drawElements(Canvas canvas)
	{
		if (mapView.getVisibility() == View.VISIBLE)
		{ // falls in distanzanzeigemodus:
			// The map is recentered on finger1 on every frame, so it follows the finger during
			// playback.
			mapView.center(finger1.getGeoPoint());

			for (TD_View v : mapElemente)
				v.drawself(canvas);
			if (bar_visi)
				schiebe_balken.drawself(canvas);
		}
		else
		{ // video aktiv!
			// Video mode draws either the slider or replayView, never both.
			if (bar_visi)
				schiebe_balken.drawself(canvas);
			else
				replayView.drawself(canvas);
		}

	}

	@Override
	public void enable() {
		buttonCtl.replay();
		mapView.hide();
		mTrack.videoPlayback.setCallback(this);
		mTrack.videoPlayback.play();
		bar_visi = false;
	}
	
	@Override
	public void disable() {
		visiHandler.removeMessages(0); // aufräumen
		// The callback is detached after pausing, so later playback state changes no longer reach
		// this mode's buttons.
		mTrack.videoPlayback.pauseVideo();
		mTrack.videoPlayback.setCallback(null);
		mapView.show();

		buttonCtl.standard();
		// The map is recentered only when finger1 has a point, using a new GeoPoint built from its
		// E6 coordinates.
		if (finger1.getGeoPoint() != null)
		{
			GeoPoint geopoint = new GeoPoint(finger1.getGeoPoint().getLatitudeE6(), finger1
					.getGeoPoint().getLongitudeE6());
			mapView.center(geopoint);
		}
	}

	@Override
	public void afterZoomAction() {
		mapView.center(finger1.getGeoPoint());
	}

	@Override
	public void videoIsPlaying() {
		buttonCtl.playPauseToPause();
	}

	@Override
	public void videoIsStopped() {
		buttonCtl.playPauseToPlay();
	}

	@Override
	public boolean isVolumeControl() {
		return true;
	}
}
