/*
 * Abstract base of all screen modes. Static fields hold collaborators shared by every mode; init
 * sets them and deconstruct clears them, so init must run before any subclass uses them. Each
 * instance keeps a draw list and a touch list, both in insertion order, and addTouchView puts a
 * view in both. In the default touch handling, a down captures the first touch view that claims
 * it, and move and up go to that captured view until up releases it.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.valdatia.basic.DDToast;
import com.valdatia.trackdrive.Dialogs;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IBottomButtonBar;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.IModeChange;
import com.valdatia.trackdrive.interfaces.IModes;
import com.valdatia.trackdrive.interfaces.IZoomAction;
import com.valdatia.trackdrive.track.FingerObject;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.stats.StatsAnsicht;
import com.valdatia.trackdrive.visibles.visi_elements.TD_TouchView;
import com.valdatia.trackdrive.visibles.visi_elements.TD_View;

import java.util.ArrayList;

public abstract class TDMode implements IBottomButtonBar, IModes, IZoomAction {

	private final String modename;

	private final ArrayList<TD_TouchView> touch;
	private final ArrayList<TD_View> views;

	/**
	 * Set by init to 2.5% of Res.screenMaxX.
	 */
	protected static float touchevent_moved_threshold;

	protected static IModeChange moder;
	protected static ButtonController buttonCtl;
	protected static TrackDrive mTrackDrive;
	protected static Track mTrack;
	protected static FingerObject finger1;
	protected static FingerObject finger2;
	protected static Dialogs dialogs;
	protected static IMapInfo mapView;

	/**
	 * Holds the view captured on down until the matching up.
	 */
	private TD_TouchView touched_element;

	public TDMode(String name) {
		super();
		modename = name;
		views = new ArrayList<TD_View>();
		touch = new ArrayList<TD_TouchView>();

	}

	protected void addView(TD_View view) {
		views.add(view);
	}

	protected void addTouchView(TD_TouchView view) {
		views.add(view);
		touch.add(view);
	}

	protected void changeMode(int newMode) {
		// Mode changes are silently dropped when no IModeChange is set, for example after
		// deconstruct.
		if (moder != null) moder.changeMode(newMode);
	}

	public static void init(IModeChange imc, ButtonController bc, Track track,
			FingerObject f1, FingerObject f2, IMapInfo mv, Dialogs d, TrackDrive trackDrive) {

		moder = imc;
		buttonCtl = bc;
		mTrack = track;
		finger1 = f1;
		finger2 = f2;
		dialogs = d;
		mapView = mv;
		mTrackDrive = trackDrive;
		
		touchevent_moved_threshold = Res.screenMaxX * 0.025F;
	}
	
	public static void deconstruct() {
		moder = null;
		buttonCtl = null;
		mTrack = null;
		finger1 = null;
		finger2 = null;
		dialogs = null;
		mapView = null;
		mTrackDrive = null;
	}

	public void drawElements(Canvas canvas) {

		for (TD_View v : views)
			v.drawself(canvas);

	}

	public String getID() {
		return modename;
	}

	public boolean checkAndHandleTouch(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The first claiming view wins, so views added earlier take priority where they
			// overlap.
			for (TD_TouchView v : touch) {
				if (v.onDown((int) event.getX(), (int) event.getY())) {
					touched_element = v;
					return true;
				}
			}
			return false;
		} else if ((touched_element != null)
				&& (event.getAction() == MotionEvent.ACTION_MOVE)) {
			touched_element.onMove((int) event.getX(), (int) event.getY());
			return true; // events wurde von Views abgefangen!
		} else if ((touched_element != null)
				&& (event.getAction() == MotionEvent.ACTION_UP)) {
			if (touched_element.onUp((int) event.getX(), (int) event.getY()) == true) {
				TrackDrive.clicksound();
			}
			touched_element = null;
			return true;
		}

		// Events with nothing captured, such as a move after an unclaimed down, return false so
		// subclasses can handle them.
		return false;
	}

	/** checkt ob replay erlaubt und startet das ansonsten toast */
	protected void replayButton() {
		// Replay needs a loaded track with a video; otherwise a toast explains which condition
		// failed.
		if (mTrack.isLoaded) {
			if (mTrack.videoAvail) {
				changeMode(REPLAYMODE);
			}
			else
				DDToast.smallT(mTrackDrive, mTrackDrive
						.getString(R.string.TD_kein_video));
		} else
			DDToast.smallT(mTrackDrive, mTrackDrive
					.getString(R.string.TD_bei_aufnahme_nicht_mglich));
	}

	/** checkt ob stats erlaubt und startet das ansonsten toast */
	protected void statsButton(boolean segmentMode) {
		if (mTrack.isLoaded) {
			// The segment flag is set before the mode change, so the Stats mode's back button
			// knows where to return.
			StatsAnsicht.setSegmentModeActive(segmentMode);
			changeMode(STATSMODE);
		} else
			DDToast.smallT(mTrackDrive, mTrackDrive
					.getString(R.string.TD_bei_aufnahme_nicht_mglich));
	}

	public abstract void enable();

	public abstract void disable();
}
