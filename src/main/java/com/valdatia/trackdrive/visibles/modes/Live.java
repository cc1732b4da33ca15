/*
 * Live recording mode. Either the map with the live route or the video is shown, and button 4
 * switches between them. When the max manager reports a maximum with an active alarm, a popup
 * replaces all other drawing for three seconds and the value is spoken unless muted. A delayed
 * handler message clears the popup flag and forces a redraw. Entering the mode turns auto zoom on,
 * and a manual zoom turns it off again.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valdatia.commons.tts.TTS;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.track.max.MaxManager;
import com.valdatia.trackdrive.track.max.Maxima;
import com.valdatia.trackdrive.visibles.visi_elements.AlarmPopupView;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public class Live extends TDMode implements MaxManager.popUpDisplay
{
	public Live(String name, TDViewRepo vrepo) 
	{
		super(name);
		
		// Normals
		addView(vrepo.getNoInet());
		addView(vrepo.getLiveroute());
		addView(vrepo.getRec());
		
		// Touch
		addTouchView(vrepo.getZoomButtons());
	}







	
	//#############################################################################################
	// Übergreifende Buttons. Sonderbehaneln

	@Override
	public void button_1_clicked() 
	{
		// The speaker image button arrives here, so it toggles mute and updates the icon.
		TrackDrive.settings.switchStumm();
		if(TrackDrive.settings.isStumm())buttonCtl.bbb_speaker.setImageResource(R.drawable.speaker_icon_off);
		else buttonCtl.bbb_speaker.setImageResource(R.drawable.speaker_icon_on);
	}

	@Override
	public void button_2_clicked() {}

	@Override
	public void button_3_clicked() {}

	@Override
	public void button_4_clicked() 
	{
		// The label always names the view you would switch to: "video" while the map is shown,
		// "map" while it is hidden.
		if(mapView.getVisibility()!=View.VISIBLE)
		{
			mapView.show();
		buttonCtl.bbb_button4.setText(R.string.TD_Video);}
		else
		{
			mapView.hide();
			buttonCtl.bbb_button4.setText(R.string.TD_Karte);
		}
	}

	
	
	//#################################################################################################
	// POPUP
	//#################################################################################################
	boolean showPopUp=false;
	private AlarmPopupView popup=new AlarmPopupView();
	
	/**
	 * Message 0 ends the popup. It runs on the thread that created the mode, which the Handler()
	 * constructor requires to have a Looper.
	 */
	private Handler popupDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showPopUp=false;
			// Refresh erzwingen
			if(mTrackDrive!=null)mTrackDrive.invalidate();
		}
	};
	
	
	@Override
	public void showPopUp(Maxima max) 
	{	
		if(mTrackDrive.alarme.isAlarmActive(max.getType()))
		{
			// Drops any pending hide message, so a new maximum always gets its full three seconds
			// instead of ending early on an older timer.
			popupDelayHandler.removeMessages(0);
			popup.setText(max.getWertForMarker().replace(",", "."),max.getEinheitPure(), max.getBezeichnung());
			if(!TrackDrive.settings.isStumm()) TTS.say(max.getSayString().replace(".", ","));
			showPopUp=true;
			popupDelayHandler.sendEmptyMessageDelayed(0, 3000);
		}
		// Redraws even if no alarm is active for this type.
		mTrackDrive.invalidate();
	}

	@Override
	public void drawElements(Canvas canvas) 
	{
		// The popup is drawn alone. With the map hidden for video, nothing is drawn.
		if(showPopUp)popup.drawself(canvas);
		else if(mapView.getVisibility()==View.VISIBLE)super.drawElements(canvas);
	}





	
	
	
	@Override
	public void button_back_clicked() 
	{
		// Same back logic as analysis mode: end an analysis, or cancel or save a recording
		// depending on whether it has at least five drawn points.
		if(mTrack.isLoaded)dialogs.showAnalyseBeenden(mTrackDrive);
		else 
		{
			if(mTrack.getDrawSize()<5)dialogs.showAufnahmeAbbrechen(mTrackDrive);
			else dialogs.showAufnahmeSpeichern(mTrackDrive);
		}
		
	}




	@Override
	public void enable() 
	{
		TrackDrive.settings.autoZoomOn(); // immer bei liverecording zoomen
		// wenn video vorhanden auf video zeigen
		if(mTrack.videoAvail) mapView.hide();
		else mapView.show();
		buttonCtl.livemode(mTrack.videoAvail);
	}

	@Override
	public void disable() 
	{
		// Leaving the mode always shows the map again, even if video was active.
		mapView.show();
	}

	@Override
	public void afterZoomAction() 
	{
		// Any manual zoom turns auto zoom off until the next enable.
		TrackDrive.settings.autoZoomOff();
	}
	
	@Override
	public boolean isVolumeControl() {return true;}
}
