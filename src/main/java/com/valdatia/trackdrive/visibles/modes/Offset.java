/*
 * Mode for adjusting the track offset on a close-up map. It needs internet, and without it the
 * mode shows a toast and goes straight back to analysis mode. All numbered buttons do nothing;
 * back returns to analysis.
 */
package com.valdatia.trackdrive.visibles.modes;

import com.valdatia.basic.DDToast;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

public class Offset extends TDMode
{
	public Offset(String name, TDViewRepo vrepo) 
	{
		super(name);
		addView(vrepo.getColorTrack());
		addView(vrepo.getStartZiel());
		
		
		// Touch
		addTouchView(vrepo.getZoomButtons());
		addTouchView(vrepo.getOffset());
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
	public void button_back_clicked() 	{changeMode(ANALYSEMODE);}

	//#################################################################################################	

	
	
	@Override
	public void enable() 
	{
		// The check runs on each entry, and changeMode is called from inside enable.
		if(!TrackDrive.settings.isInternetOn())
		{
			DDToast.smallT(mTrackDrive, mTrackDrive.getString(R.string.TD_no_zoom_ohne_internet));
			changeMode(ANALYSEMODE);
		}
		else
		{
			buttonCtl.offset();
			// Zoom level 19 with the first marker centred puts the adjusted point in the middle of
			// the close-up view.
			mapView.directZoom(19);
			mapView.center(finger1.getGeoPoint());
			
			Res.changeTrackBreite(99); // Extrabreit machen mit Radien beachten
		}
	}

	@Override
	public void disable() {	}

	@Override
	public void afterZoomAction() 
	{	
	}
	
	@Override
	public boolean isVolumeControl() {return false;}
}
