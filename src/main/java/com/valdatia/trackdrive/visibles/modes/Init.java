/*
 * Startup mode shown until GPS is ready. It draws only a waiting message and shows the speaker
 * toggle alone in the button bar.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.graphics.Canvas;

import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.visibles.visi_elements.MessageView;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;
import com.valdatia.trackdrive.visibles.visi_elements.TD_View;

// startup als erstes darauf
public class Init extends TDMode 
{
	TD_View messages;
	
	public Init(String name, TDViewRepo vrepo) 
	{
		super(name);
		messages = new MessageView(mTrackDrive.getString(R.string.GPS_warte_auf));
	}
	
	/**
	 * Overrides the base drawing so that only the waiting message is shown.
	 */
	@Override
		public void drawElements(Canvas canvas) {
			messages.drawself(canvas);
			
		}
	
	//#################################################################################################	
	@Override
	public void button_1_clicked() 
	{
		// Button 1 is what the speaker image button calls here, so it toggles mute and swaps the
		// icon to match.
		TrackDrive.settings.switchStumm();
		if(TrackDrive.settings.isStumm())buttonCtl.bbb_speaker.setImageResource(R.drawable.speaker_icon_off);
		else buttonCtl.bbb_speaker.setImageResource(R.drawable.speaker_icon_on);
	}

	@Override
	public void button_2_clicked() {}

	@Override
	public void button_3_clicked() {}

	@Override
	public void button_4_clicked() {}

	@Override
	public void button_back_clicked()
	{
		// Startup always counts as an unfinished recording, so back only offers to cancel.
		dialogs.showAufnahmeAbbrechen(mTrackDrive);

	}

	//#################################################################################################	
	
	
	
	@Override
	public void enable() {
		buttonCtl.initmode();}

	@Override
	public void disable() {	}

	@Override
	public void afterZoomAction() {	}
	
	@Override
	public boolean isVolumeControl() {return false;}


}
