/*
 * Analysis screen for a loaded or recorded track. It draws the coloured track and its markers, and
 * turns a tap on the track into a switch to finger mode at the tapped point. A tap only counts if
 * the finger lifts without moving past the threshold. Touch events it does not use, and those the
 * touch views claim first, go to the base mode. The bottom buttons switch to the profile, stats,
 * replay and assist-menu screens, and the back button picks a closing dialog from the track state.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.view.MotionEvent;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.visibles.visi_elements.ColorTrack;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public final class Analyse extends TDMode 
{
	/**
	 * Kept typed as ColorTrack so touch handling can ask it which track point lies under the
	 * finger.
	 */
	private ColorTrack trackView;
	
	/**
	 * Press position and track hit saved on ACTION_DOWN, read again on MOVE and UP.
	 */
	private int xDown=0, yDown=0, where;
	/**
	 * True only between a press on the track and either its release or a move past the threshold.
	 */
	private boolean touched=false;

	public Analyse(String name, TDViewRepo vrepo) 
	{
		super(name);
		
		trackView=(ColorTrack) vrepo.getColorTrack();
		
		addView(trackView);
		addView(vrepo.getMarker());
		addView(vrepo.getStartZiel());
		addView(vrepo.getNoInet());
		addView(vrepo.getBeschreibung_ana());
		addView(vrepo.getScalebar());

		// Touchable Views
		addTouchView(vrepo.getFarbskala());
		addTouchView(vrepo.getZoomButtons());
		
		// Animation wenn Aufnahme
		if(!mTrack.isLoaded)addView(vrepo.getRec()); 

	}

	//#############################################################################################
	// Touch indicator bild finger abspielen.
	@Override
	public boolean checkAndHandleTouch(MotionEvent event) 
	{
		boolean handled=false;
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// Prüfe ob Event von Elmenten bearbeitet wird
			if(super.checkAndHandleTouch(event))return true;
			
			// Prüfe ob berührt
			where=trackView.check_if_on_track(event.getX(),event.getY());
			if(where>0)
			{
				xDown = (int) event.getX();
				yDown = (int) event.getY();
				touched=true;
				return true;
			}
		}
		else if(touched&&event.getAction()==MotionEvent.ACTION_MOVE)
		{
			// Prüfe bewegung
			int tempmove = (int) (Math.abs(event.getX() - xDown)+ Math.abs(event.getY() - yDown));
			// The distance is Manhattan, not Euclidean: a press at (100,100) moved to (106,103)
			// gives 6+3=9, so it still counts as a tap unless the threshold is below 9. MOVE
			// events are consumed while touched, even short ones.
			if(tempmove>touchevent_moved_threshold)touched=false;
			return true;
		}
		else if(touched&&event.getAction()==MotionEvent.ACTION_UP)
		{
			// The position must be set before changeMode(FINGERMODE) so the next mode starts on the tapped
			// point.
			finger1.setPos(where);
			changeMode(FINGERMODE);
			TrackDrive.clicksound();
			touched=false;
			return true;
		}
		
		/*************************************************************************************************
		 * 		Handle Modi Übergreifende Geschichten
		 */
		handled=super.checkAndHandleTouch(event);
		return handled;
	}
	
	
	@Override
	public void button_1_clicked() {changeMode(PROFILEMODE);} // TrackInfos

	@Override
	public void button_2_clicked() {statsButton(false);} // Statsmenu
	
	@Override
	public void button_3_clicked() {replayButton();} // Playmode
	
	@Override
	public void button_4_clicked() {CustomMenuActivity.callMenu(mTrackDrive, R.xml.pref_td_assist);}

	@Override
	public void button_back_clicked() 
	{
		// Loaded track: offer to end the analysis. While recording, fewer than five drawn points
		// means there is nothing worth saving, so only cancel is offered.
		if(mTrack.isLoaded)dialogs.showAnalyseBeenden(mTrackDrive);
		else 
		{
			if(mTrack.getDrawSize()<5)dialogs.showAufnahmeAbbrechen(mTrackDrive);
			else dialogs.showAufnahmeSpeichern(mTrackDrive);
		}
	}

//#################################################################################################	

	
	
	@Override
	public void enable() {	
		// Restores the four labelled bottom buttons that other modes hide or relabel.
		buttonCtl.standard();
	}

	@Override
	public void disable() {		}

	@Override
	public void afterZoomAction() {	}
	
	@Override
	public boolean isVolumeControl() {return false;}
	

}
