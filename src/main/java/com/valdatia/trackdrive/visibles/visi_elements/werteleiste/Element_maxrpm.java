/*
 * Bar element for the track's rpm maximum from quickStats, with value and label from the drehzahl
 * unit; taps are ignored.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_maxrpm  extends LeistenElement{
	public Element_maxrpm(){}
	public Element_maxrpm(boolean dis){super(dis);}
	
 	@Override public void clicked() {}
 	@Override public String getWertString() {return DDApp.units().drehzahl.getWert(mTrack.quickStats.quick_stat_rpmMax);}
	@Override public String getEinheitString() {return DDApp.units().drehzahl.getEinheit();}
}
