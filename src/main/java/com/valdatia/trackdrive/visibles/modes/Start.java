/*
 * Shown before recording starts. It draws only a message view, in place of the base views. Button
 * 1 toggles mute, button 2 to 4 do nothing, and back opens a dialog to cancel recording.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.graphics.Canvas;

import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.visibles.visi_elements.MessageView;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public class Start extends TDMode {
	
	private MessageView messages;

	public Start(String name, TDViewRepo viewRepo) {
		super(name);
		messages = new MessageView(mTrackDrive
				.getString(R.string.aufnahmeStartetSobaldBlaBla));
	}

	@Override
	public void drawElements(Canvas canvas) {
		messages.drawself(canvas);
	}

	@Override
	public void button_1_clicked() {
		// Flips the mute setting first, then sets the speaker icon from the new state so the two
		// stay in step.
		TrackDrive.settings.switchStumm();
		if (TrackDrive.settings.isStumm()) {
			buttonCtl.bbb_speaker.setImageResource(R.drawable.speaker_icon_off);
		} else
			buttonCtl.bbb_speaker.setImageResource(R.drawable.speaker_icon_on);
	}

	@Override
	public void button_2_clicked() {}

	@Override
	public void button_3_clicked() {}

	@Override
	public void button_4_clicked() {}

	@Override
	public void button_back_clicked() {
		// Back does not change mode here; it only opens the cancel dialog.
		dialogs.showAufnahmeAbbrechen(mTrackDrive);
	}

	@Override
	public void enable() {
		buttonCtl.initmode();		
	}

	@Override
	public void disable() {}
	
	@Override
	public boolean isVolumeControl() {
		return false;
	}

	@Override
	public void afterZoomAction() {}
}
