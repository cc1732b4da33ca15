/*
 * Bar element for the drehmoment sample under finger1, with value and label from the drehmo unit;
 * tapping it cycles that unit, and the flag constructor can start it disabled.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_moment  extends LeistenElement{
	
	public Element_moment(){}
	public Element_moment(boolean dis){super(dis);}
	
	@Override public void clicked() { DDApp.units().drehmo.iterate(); }
	@Override public String getWertString() { return DDApp.units().drehmo.getWert(mTrack.data_drehmoment[finger1.getPos()]); }
	@Override public String getEinheitString() {	return DDApp.units().drehmo.getEinheit(); }
}
