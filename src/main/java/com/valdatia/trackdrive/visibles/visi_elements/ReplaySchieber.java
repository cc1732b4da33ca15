/*
 * Shows a replay scrub bar with elapsed time on its left and distance on its right. When idle, the
 * knob follows video time over duration, and distance comes from the point at finger1.getPos(). A
 * press inside BALKEN_TOUCH pauses the video. Dragging then moves the knob, and time and distance
 * are read from the track sample at that fraction. Release seeks the video to the fraction under
 * the finger.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;

public class ReplaySchieber extends TD_TouchView {

	private float schieber_pos = 0f;

	private boolean schieber_touched;

	private final int XMAX = Res.screenMaxX; 
	/**
	 * BALKEN spans 20–80% of the width and 78–83% of the height. BALKEN_TOUCH has the same width
	 * but a taller band, 75–85%, for grabbing.
	 */
	private final Rect BALKEN = new Rect((int) (Res.screenMaxX * 0.20), (int) (Res.screenMaxY * 0.78), (int) (Res.screenMaxX * 0.80), (int) (Res.screenMaxY * 0.83));
	private final Rect BALKEN_TOUCH = new Rect((int) (Res.screenMaxX * 0.20), (int) (Res.screenMaxY * 0.75), (int) (Res.screenMaxX * 0.80), (int) (Res.screenMaxY * 0.85));	
	private final float BALKEN_BREITE = BALKEN.right-BALKEN.left;
	private final int SCHIEBER_BREITE = (int)(Res.screenMaxX * 0.01); 
	private final int SCHIEBER_HOEHE = (int)(Res.screenMaxY * 0.01);
	
	/**
	 * The text baseline sits three quarters down the bar. TEXT_LINKS_X is the midpoint of the
	 * margin left of the bar, and TEXT_RECHTS_X is the midpoint of the margin to its right.
	 */
	private final int TEXT_POS_Y = (BALKEN.bottom-BALKEN.top)*3/4 + BALKEN.top;
	private final int TEXT_LINKS_X = BALKEN.left/2;
	private final int TEXT_RECHTS_X = (Res.screenMaxX-BALKEN.right)/2+BALKEN.right;
	
	private final LinearGradient GRADIENT = new LinearGradient(BALKEN.left, BALKEN.top, BALKEN.right, BALKEN.top, new int[] {0xEEFFCC33, 0xFFFFEEAA, 0xEEFFCC33}, new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
	
	private float[] distanzArray;
		
	public ReplaySchieber() {
		Res.REPLAY_BALKEN.setShader(GRADIENT);
		distanzArray = new float[mTrack.getDrawSize()];
		// Entry 0 stays 0 and each later entry adds data_distances[i], giving cumulative distance
		// from the first point. For example, distances 0, 5, 7 give 0, 5, 12.
		for (int i=1; i<distanzArray.length; i++) distanzArray[i]=distanzArray[i-1] + mTrack.data_distances[i]; 
	}

	public void drawself(Canvas canvas) {
		long time;
		float dist;
		if (schieber_touched) {
			// Scaling by the last index maps the fraction to a sample; for example, 0.5 with 101
			// points gives index 50. The time is the elapsed time since the first timestamp,
			// divided by 1000.
			int pos = (int) (schieber_pos * (mTrack.getDrawSize() - 1));
			time = (mTrack.data_timestamps[pos]-mTrack.data_timestamps[0])/1000;
			dist = distanzArray[pos];
		} else {
			schieber_pos = ((float) mTrack.videoPlayback.getVideoTime() / (float) mTrack.videoPlayback.getVideoDuration());
			time = mTrack.videoPlayback.getVideoTime()/1000;
			dist = distanzArray[finger1.getPos()];
		}
		
		// First a full-width strip, then the gradient bar, then the knob, which is
		// 2×SCHIEBER_BREITE wide and stands SCHIEBER_HOEHE beyond the bar on both sides.
		canvas.drawRect(0, BALKEN.top, XMAX, BALKEN.bottom, Res.REPLAY_BALKEN_BG);
		canvas.drawRect(BALKEN.left, BALKEN.top, BALKEN.right, BALKEN.bottom, Res.REPLAY_BALKEN);
		canvas.drawRect(schieber_x_versatz()-SCHIEBER_BREITE, BALKEN.top-SCHIEBER_HOEHE,  schieber_x_versatz()+SCHIEBER_BREITE, BALKEN.bottom+SCHIEBER_HOEHE, Res.REPLAY_BALKEN_SCHIEBER);
		
		
		canvas.drawText(getDrawTime(time), TEXT_LINKS_X, TEXT_POS_Y, Res.REPLAY_BALKEN_TEXT);
		canvas.drawText(DDApp.units().strecke.getWert(dist) +" " +DDApp.units().strecke.getEinheit(dist), TEXT_RECHTS_X , TEXT_POS_Y, Res.REPLAY_BALKEN_TEXT);
	}

	private String getDrawTime(long time){
		String sTime_in_s;
		// For example, 3725 gives "1h 2min" with the seconds dropped, 125 gives "2min 5s", and 42
		// gives "42s".
		if (time >= 3600) {
			sTime_in_s = Long.toString(time / 3600) + "h " + Long.toString((time % 3600) / 60) + "min";
		} else if (time >= 60) {
			sTime_in_s = Long.toString(time / 60) + "min " + Long.toString(time % 60) + "s";
		} else {
			sTime_in_s = Long.toString(time) + "s";
		}
		return sTime_in_s;
	}
	
	private float getPercent(int x){
		// Clamping to 0–1 pins positions past either end of the bar, the same rule onMove applies.
		float f = (x-BALKEN.left)/ BALKEN_BREITE;
		if (f < 0f) f = 0f;
		if (f > 1f) f = 1f;
		return f;
	}
	
	private int schieber_x_versatz(){
		return (int) (BALKEN_BREITE * schieber_pos) + BALKEN.left;
	}
	
	public boolean onDown(int x, int y) {
		if (BALKEN_TOUCH.contains(x, y)) {
			schieber_touched = true;
			mTrack.videoPlayback.pauseVideo();
			return true;
		}
		return false;
	}

	@Override
	public void onMove(int x, int y) {
		if (schieber_touched) {
            // Only the knob and readouts move during the drag; the video stays paused until onUp
            // seeks.
            schieber_pos = (x-BALKEN.left) / BALKEN_BREITE;
            if (schieber_pos < 0f) schieber_pos = 0f;
            if (schieber_pos > 1f) schieber_pos = 1f;
		}
	}

	@Override
	public boolean onUp(int x, int y) {
		if (schieber_touched) {
			mTrack.videoPlayback.videoSeekTo(getPercent(x));
			schieber_touched = false;
			return true;
		}
		return false;
	}
}
