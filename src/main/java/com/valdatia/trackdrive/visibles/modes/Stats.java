/*
 * Statistics mode. Entering it starts a StatTask over the range between the two finger positions
 * and highlights the first tab. Buttons 1 to 4 select a StatsAnsicht tab and color the matching
 * button. Back returns to segment or analysis mode, according to a flag. Leaving resets the tab to
 * 0 and whitens all buttons.
 */
package com.valdatia.trackdrive.visibles.modes;

import com.valdatia.trackdrive.tasks.StatTask;
import com.valdatia.trackdrive.visibles.stats.StatsAnsicht;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public class Stats extends TDMode {

	public Stats(String name, TDViewRepo viewRepo) {
		super(name);
	}

	@Override
	public void button_1_clicked() {
		StatsAnsicht.setReiter_aktiv(1);
		buttonCtl.colorOrange_1();
	}

	@Override
	public void button_2_clicked() {
		StatsAnsicht.setReiter_aktiv(2);
		buttonCtl.colorOrange_2();
	}

	@Override
	public void button_3_clicked() {
		StatsAnsicht.setReiter_aktiv(3);
		buttonCtl.colorOrange_3();
	}

	@Override
	public void button_4_clicked() {
		StatsAnsicht.setReiter_aktiv(4);
		buttonCtl.colorOrange_4();
	}

	@Override
	public void button_back_clicked() {
		// The flag is set by TDMode.statsButton just before this mode is entered.
		if (StatsAnsicht.isSegmentMode())
			changeMode(FINGERMODE2);
		else
			changeMode(ANALYSEMODE);
	}

	@Override
	public void enable() {
		buttonCtl.stats(mTrack.car);
		// The task is constructed without keeping a reference.
		new StatTask(mTrackDrive, mTrack, finger1.getPos(), finger2.getPos());
		buttonCtl.colorOrange_1();
	}

	@Override
	public void disable() {
		buttonCtl.colorAllWhite();
		StatsAnsicht.setReiter_aktiv(0);
	}

	@Override
	public void afterZoomAction() {}
	
	@Override
	public boolean isVolumeControl() {
		return false;
	}
}
