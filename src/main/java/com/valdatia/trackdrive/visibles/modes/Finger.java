/*
 * Finger mode: the first marker sits on a chosen track point and quick stats follow its position.
 * A tap on another track point places the second marker there, computes stats between the two
 * markers and switches to two-finger mode. A tap off the track that no element handles goes back
 * to analysis mode. The press position and the click/touched flags carry a gesture from DOWN
 * through MOVE to UP.
 */
package com.valdatia.trackdrive.visibles.modes;

import android.view.MotionEvent;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.visibles.visi_elements.ColorTrack;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public final class Finger extends TDMode 
{

	/**
	 * touched means the press hit the track; click means a press anywhere that has not yet moved
	 * past the threshold.
	 */
	boolean touched, click;
	int xDown=0, yDown=0, where;

	private ColorTrack trackView;

	public Finger(String name, TDViewRepo vrepo)
	{
		super(name);
		
		trackView=(ColorTrack) vrepo.getColorTrack();
		
		addView(trackView); 
		addView(vrepo.getMarker());
		addView(vrepo.getStartZiel());
		addTouchView(vrepo.getFinger1());
		addTouchView(vrepo.getFarbskala());
		addView(vrepo.getNoInet());	
		addView(vrepo.getScalebar());	
		
		// Animation wenn Aufnahme
		if(!mTrack.isLoaded)addView(vrepo.getRec()); 
		
		// Touchable Views
		addTouchView(vrepo.getFingerButtonLeisteSingle());
		addTouchView(vrepo.getZoomButtons());
		
	}

	//#############################################################################################


	// Touch indicator bild finger abspielen.
	@Override
	public boolean checkAndHandleTouch(MotionEvent event) 
	{
		boolean handled=false;
		// With no first marker, every event is left unhandled and the method returns false.
		if(finger1!=null)
		{
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				// Prüfe ob Event von Elmenten bearbeitet wird
				if(super.checkAndHandleTouch(event))return true;
				
				// Prüfe ob berührt
				xDown = (int) event.getX();
				yDown = (int) event.getY();
				click=true;

				where=trackView.check_if_on_track(event.getX(),event.getY());
				if(where>0)
				{
					touched=true;
					return true;
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_MOVE)
			{
				// Recomputed on every move event, so the stats follow the first marker while it is
				// dragged.
				mTrack.quickStats.calcTimeDist(finger1.getPos());
				// Prüfe ob berührt
				if(touched||click)
				{
					// Prüfe bewegung
					int tempmove = (int) (Math.abs(event.getX() - xDown)+ Math.abs(event.getY() - yDown));
					if(tempmove>touchevent_moved_threshold)
					{
						// A press on the track that moves too far is cancelled and the event
						// consumed. Any other press just stops counting as a click and falls
						// through to the base handler.
						if(touched)
						{
							touched=false;
							return true;
						}
						else click=false;
					}
				}      
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(touched)
				{
					finger2.setPos(where);
					mTrack.quickStats.calc(finger1.getPos(), finger2.getPos());
					changeMode(FINGERMODE2);
					TrackDrive.clicksound();
					touched=false;
					return true;
				}
				
				handled=super.checkAndHandleTouch(event);
				// Only an unhandled tap that never moved too far leaves finger mode.
				if(!handled && click)changeMode(ANALYSEMODE);
				return handled;
			}
			
			/*************************************************************************************************
			 * Handle Modi Übergreifende Geschichten
			 */
			handled=super.checkAndHandleTouch(event);
			
			
		}
		return handled;
	}	

	
	

	@Override
	public void button_1_clicked() {changeMode(PROFILEMODE);} // TrackInfos

	@Override
	public void button_2_clicked() {statsButton(false);}// StatsMenu Fingerzuständig aktuell

	@Override
	public void button_3_clicked() {replayButton();} // Play

	@Override
	public void button_4_clicked()
	{
		CustomMenuActivity.callMenu(mTrackDrive, R.xml.pref_td_assist);
	}

	@Override
	public void button_back_clicked() 	{changeMode(ANALYSEMODE);}

	//#################################################################################################	



	@Override
	public void enable() {
		buttonCtl.standard();
		// Stats are refreshed on entry so they match where the marker already sits.
		mTrack.quickStats.calcTimeDist(finger1.getPos());
	}

	@Override
	public void disable() {		}

	@Override
	public void afterZoomAction() {
		// Recentres on the first marker so it stays in view after zooming.
		mapView.center(finger1.getGeoPoint());
	}

	@Override
	public boolean isVolumeControl() {return false;}



}
