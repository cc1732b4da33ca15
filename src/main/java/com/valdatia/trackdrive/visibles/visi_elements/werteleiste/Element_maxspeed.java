/*
 * Bar element for the track's speed maximum from quickStats, independent of finger1; tapping it
 * cycles the speed unit used for both value and label.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_maxspeed  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().speed.iterate();		
	}
	
	@Override public String getWertString() {
		return DDApp.units().speed.getWert(mTrack.quickStats.quick_stat_kmhMax);
	}

	@Override public String getEinheitString() {
		return DDApp.units().speed.getEinheit();
	}
}
