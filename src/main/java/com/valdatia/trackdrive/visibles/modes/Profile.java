/*
 * Profile screen for the track. The profile touch view takes input and the map shows the track
 * with the first marker. Entering hides the bottom buttons, switches the back button to its graph
 * background and shifts the map so the marker sits above centre. Leaving restores the settings
 * button and the normal back background.
 */
package com.valdatia.trackdrive.visibles.modes;

import com.google.android.maps.GeoPoint;
import com.valdatia.trackdrive.visibles.visi_elements.ColorTrack;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public class Profile extends TDMode
{

	private ColorTrack trackView;

	public Profile(String name, TDViewRepo vrepo) 
	{
		super(name);
		
		trackView=(ColorTrack) vrepo.getColorTrack();
		
		addView(vrepo.getStartZiel());
		addView(trackView);
		addView(vrepo.getMarker());
		addView(vrepo.getFinger1());
		addView(vrepo.getNoInet());
	
		// Aufnemren anim wenn recording
		if(!mTrack.isLoaded)addView(vrepo.getRec());
					
		addTouchView(vrepo.getProfile());
	}







	//#############################################################################################



	@Override
	public void button_1_clicked() {}

	@Override
	public void button_2_clicked() {}

	@Override
	public void button_3_clicked() {}

	@Override
	public void button_4_clicked() {}

	@Override
	public void button_back_clicked() 	{changeMode(FINGERMODE);}

	//#################################################################################################	


	@Override
	public void enable() 
	{
		buttonCtl.profile();
		buttonCtl.backButtonGraph();
		// Without a marker position, the map stays where it is.
		if(finger1.getGeoPoint()!=null){
			// The centre moves south by 17% of the visible latitude span, so the marker shows that
			// far above the middle. For example, a span of 100000 microdegrees moves the centre
			// 17000 south. The product is cast back to whole microdegrees.
			GeoPoint geopoint = new GeoPoint((int) (finger1.getGeoPoint().getLatitudeE6()-( mapView.getLatitudeSpan()*0.17f)),finger1.getGeoPoint().getLongitudeE6()); 
			mapView.center(geopoint);}
	}

	@Override
	public void disable() 
	{
		// Undoes profile(), which left the settings button INVISIBLE.
		buttonCtl.showSettings();
		buttonCtl.backButtonNormal();
	}

	@Override
	public void afterZoomAction() 
	{		
	}
	
	@Override
	public boolean isVolumeControl() {return false;}

}
