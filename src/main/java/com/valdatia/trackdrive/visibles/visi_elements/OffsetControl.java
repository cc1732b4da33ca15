/*
 * Records four copies of Res.offsetBMP once, turning the canvas 90° about the screen centre
 * between copies, and replays that Picture on every draw. Four touch zones on a tenths grid of the
 * screen act as buttons. A touch that starts in a zone and stays inside until release calls
 * mTrack.moveTrack with a step of 10. Sliding out of the zone cancels it.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;

import com.valdatia.trackdrive.Res;

public class OffsetControl extends TD_TouchView {

	private Picture controlsPic;

	private Rect schieb_links;
	private Rect schieb_hoch;
	private Rect schieb_rechts;
	private Rect schieb_runter;
	private Rect touched;

	public OffsetControl() {
		int step = (int) (screenMaxX * 0.1);
		int stepy = (int) (screenMaxY * 0.1);

		// step and stepy are tenths of width and height. The left and right zones cover columns
		// 2–3 and 7–8 over rows 2–8, and the top and bottom zones cover columns 3–7 over rows 0–2
		// and 8–10. For example, width 1000 puts schieb_links at x 200–300.
		schieb_links = new Rect(step*2, stepy*2, step*3, stepy*8);
		schieb_rechts = new Rect(step*7, stepy*2, step*8, stepy*8);
		schieb_hoch = new Rect(step*3, 0, step*7, stepy*2);
		schieb_runter = new Rect(step*3, stepy*8, step*7, stepy*10);
		
		int halbx = screenMaxX / 2;
		int halby = screenMaxY / 2; 
		
		controlsPic = new Picture();
		Canvas cnv = controlsPic.beginRecording(Res.screenMaxX, screenMaxY);
		cnv.save();
		
		// off centres the bitmap horizontally and h puts it flush with the bottom edge. Each
		// rotate makes the same coordinates land on the next edge.
		int off = (int) ((screenMaxX - Res.offsetBMP.getWidth())/2f);
		int h = screenMaxY - Res.offsetBMP.getHeight();
		
		cnv.drawBitmap(Res.offsetBMP, off, h, null);
		cnv.rotate(90f, halbx, halby);
		cnv.drawBitmap(Res.offsetBMP, off, h, null);
		cnv.rotate(90f, halbx, halby);
		cnv.drawBitmap(Res.offsetBMP, off, h, null);
		cnv.rotate(90f, halbx, halby);
		cnv.drawBitmap(Res.offsetBMP, off, h, null);

		// Undoes the three rotations before recording ends.
		cnv.restore();
		controlsPic.endRecording();
	}

	@Override
	public void drawself(Canvas canvas) {
		canvas.drawPicture(controlsPic);
	}

	@Override
	public boolean onDown(int x, int y) {
		if (schieb_links.contains(x, y)) {
			touched = schieb_links;
		} else if (schieb_hoch.contains(x, y)) {
			touched = schieb_hoch;
		} else if (schieb_rechts.contains(x, y)) {
			touched = schieb_rechts;
		} else if (schieb_runter.contains(x, y)) {
			touched = schieb_runter;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onMove(int x, int y) {
		// Once the finger leaves the zone, the press is dropped for good; coming back in does not
		// restore it.
		if (touched != null && !touched.contains(x,y)){
			touched = null;
		}
	}

	@Override
	public boolean onUp(int x, int y) {
		if (touched != null) {
			if (touched == schieb_links) {
				// schieb_links and schieb_rechts change the second argument by −10 and +10, while
				// schieb_hoch and schieb_runter change the first by +10 and −10.
				mTrack.moveTrack(0, -10);
				return true;
			} else if (touched == schieb_hoch) {
				mTrack.moveTrack(10, 0);
				return true;
			} else if (touched == schieb_rechts) {
				mTrack.moveTrack(0, 10);
				return true;
			} else if (touched == schieb_runter) {
				mTrack.moveTrack(-10, 0);
				return true;
			}
		}
		return false;

	}
}
