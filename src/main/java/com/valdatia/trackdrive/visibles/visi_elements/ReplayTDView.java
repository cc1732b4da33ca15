package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;

import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.track.max.Maxima;
import com.valdatia.trackdrive.video.playback.ReplayStyle;
import com.valdatia.trackdrive.video.playback.classic.ReplayGFXClassic;
import com.valdatia.trackdrive.video.playback.leistestyle.ReplayGFXLeiste;

/**
 * Hands drawing and touch to one of two ReplayStyle objects, picked by the VideoSkin preference.
 * The choice is swapped whenever this registered listener sees that preference change, and
 * unregister removes the listener. Each draw works out how far the video time lies between track
 * points. It then passes the point, the fraction and any Maxima stored at that point to the active
 * style.
 */
public class ReplayTDView extends TD_TouchView implements PrefKey.PrefChangedListener{

	private ReplayStyle mStyleAction;
	private ReplayStyle mStyleClassic;

	private ReplayStyle mReplayStyle;
		
	private Maxima[] maxi;
	
	public ReplayTDView(TD_TouchView fingerleiste) {
		mStyleAction = new ReplayGFXLeiste(mTrackDrive, screenMaxX, screenMaxY, mTrack);
		mStyleClassic = new ReplayGFXClassic(fingerleiste);
		
		int skin = Prefs.TrackDrive.VideoSkin.get();
		changeSkin(skin);
		Prefs.TrackDrive.VideoSkin.reg(this);
		
		createMaxArray();
	}
	
	public void unregister(){
		Prefs.TrackDrive.VideoSkin.unreg(this);
	}
	
	/**
	 * maxi is a sparse lookup by track point. Each Maxima within the current draw size whose type
	 * has an active alarm is stored at its position, and a later one at the same position
	 * overwrites an earlier one.
	 */
	public void createMaxArray() {
		maxi = new Maxima[mTrack.getDrawSize()];
		int maxSize = mTrack.maxMan.maximas.size();
		for (int i = 0; i < maxSize; i++) {
			Maxima m = mTrack.maxMan.maximas.get(i);
			if (m.getPosition()<maxi.length){
				if (mTrackDrive.alarme.isAlarmActive(m.getType())){
					maxi[m.getPosition()] = m;
				}
			}
		}
	}
	
	public void drawself(Canvas canvas) {
		int pos1 = finger1.getPos();

		// This is the offset of the video time past point pos1, measured in units of 200. For
		// example, 300 ahead gives 1.5, which steps to pos1+1 with 0.5.
		float interp = ((float) (mTrack.videoPlayback.getVideoTime() - (mTrack.data_timestamps[pos1]-mTrack.data_timestamps[0])) / 200f);

		// outside [0, 2) no interpolation; in [1, 2) step to the next point
		if (interp >= 2 || interp < 0) {
			interp = 0f;
		} else if (interp >= 1) {
			pos1++;
			interp -= 1;
		}

		// Caps pos1 at size−2 (98 for 100 points), which keeps maxi[pos1] in range even after the
		// step above.
		if (pos1 >= (mTrack.getDrawSize()-1))
			pos1 = mTrack.getDrawSize() - 2;
		
		mReplayStyle.newValues(mTrack, pos1, interp);
		
		if (maxi[pos1] != null)
			mReplayStyle.takeMax(maxi[pos1]);
		
		mReplayStyle.drawself(canvas);
	}

	@Override
	public boolean onDown(int x, int y) {
		return mReplayStyle.onDown(x, y);
	}

	@Override
	public void onMove(int x, int y) {
		mReplayStyle.onMove(x, y);	
	}

	@Override
	public boolean onUp(int x, int y) {
		return mReplayStyle.onUp(x, y);
	}

	@Override
	public void OnPrefChanged(PrefKey pref) {
		int skin = Prefs.TrackDrive.VideoSkin.get();
		changeSkin(skin);
	}

	private void changeSkin(int skin){
		switch (skin){
		case 1: 
			mReplayStyle = mStyleClassic;
			break;
		// Any value other than 1, 0 included, selects mStyleAction.
		case 0: default:
			mReplayStyle = mStyleAction;
		}
	}
}
