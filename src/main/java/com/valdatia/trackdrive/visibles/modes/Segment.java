/*
 * Segment mode works on the stretch between two fingers on the color track. Views are registered
 * through the base class lists, and each touch event is offered to them first. A move that a view
 * takes recomputes quick stats between the two finger positions. A down and up that no view takes,
 * with movement within the threshold, counts as a tap and switches to analysis mode.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.view.MotionEvent;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.visibles.visi_elements.ColorTrack;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public final class Segment extends TDMode {

	boolean touched, click;
	int xDown, yDown;
	int where;

	private ColorTrack trackView;

	public Segment(String name, TDViewRepo viewRepo) {
		super(name);

		// The constructor dereferences mTrack, so TDMode.init must have run before this mode is
		// built.
		trackView = (ColorTrack) viewRepo.getColorTrack();
		this.addTouchView(trackView);

		this.addView(viewRepo.getMarker());
		this.addView(viewRepo.getStartZiel());

		this.addTouchView(viewRepo.getFinger1());
		this.addTouchView(viewRepo.getFinger2());
		this.addTouchView(viewRepo.getFarbskala());
		this.addView(viewRepo.getNoInet());
		this.addView(viewRepo.getScalebar());
		// The rec view is added only if the track was not loaded when this mode was constructed;
		// the check is not repeated later.
		if (!mTrack.isLoaded) { this.addView(viewRepo.getRec()); }
		this.addTouchView(viewRepo.getFingerButtonLeisteSegment());
		this.addTouchView(viewRepo.getZoomButtons());

	}

	public boolean checkAndHandleTouch(MotionEvent event) {


		// With no finger set, for example after deconstruct, no event is handled.
		if (finger1 == null){return false;}

		// ignorieren wenn Finger noch nicht gesetzt!
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (super.checkAndHandleTouch(event) == true) {
				return true; // events wurde von Views abgefangen!
			} else {
				// wird von keiner View abgefangen
				xDown = (int) event.getX();
				yDown = (int) event.getY();
				click = true;
				return false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (click == true) {
				// Uses Manhattan distance. A down at (100,100) and a move to (110,105) gives 15;
				// with a threshold of 2.5% of 1080, which is 27, this is still a tap.
				int tempmove = (int) (Math.abs(event.getX() - xDown) + Math.abs(event.getY() - yDown));
				if (tempmove > touchevent_moved_threshold)
					click = false;
			}
			if (super.checkAndHandleTouch(event) == true) {
				mTrack.quickStats.calc(finger1.getPos(), finger2.getPos());
				return true; // events wurde von Views abgefangen!
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			boolean handled = super.checkAndHandleTouch(event);
			if (handled == false) {
				if (click == true) // fings ohne zu bewegen? wird zu
									// single
									// gewechselt!
					changeMode(ANALYSEMODE);
			}
			return handled;
		}

		// Other actions, such as cancel, fall through to the base class.
		return super.checkAndHandleTouch(event);
	}
	
	

	@Override
	public void button_1_clicked() {
		changeMode(PROFILEMODE);
	}

	@Override
	public void button_2_clicked() {
		statsButton(true);
	}

	@Override
	public void button_3_clicked() {
		replayButton();
	}

	@Override
	public void button_4_clicked() {
		CustomMenuActivity.callMenu(mTrackDrive, R.xml.pref_td_assist);
	}

	@Override
	public void button_back_clicked() {
		changeMode(FINGERMODE);
	}

	@Override
	public void enable() {
		buttonCtl.standard();
	}

	@Override
	public void disable() {
	}

	@Override
	public void afterZoomAction() {
		int f1pos = finger1.getPos();
		int f2pos = finger2.getPos();
		int mitte = 0;
		// Both branches take the lower index plus half the gap, truncated. Fingers at 40 and 101
		// give 40 + 30 = 70 whichever finger holds which value.
		if (f2pos >= f1pos)
			mitte = f1pos + (f2pos - f1pos) / 2;
		else if (f2pos < f1pos)
			mitte = f2pos + (f1pos - f2pos) / 2;

		mapView.center(mTrack.data_geos[mitte]);
	}
	
	@Override
	public boolean isVolumeControl() {
		return false;
	}
}
