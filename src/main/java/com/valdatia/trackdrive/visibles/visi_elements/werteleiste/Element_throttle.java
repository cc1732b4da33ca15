/*
 * Bar element for the throttle sample under finger1, with value and label from the throttle unit;
 * taps are ignored, and the flag constructor can start it disabled.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_throttle  extends LeistenElement{
	
	public Element_throttle(){}
	public Element_throttle(boolean dis){super(dis);}
	
	@Override public void clicked() {}
	@Override public String getWertString() { return DDApp.units().throttle.getWert(mTrack.data_throttle[finger1.getPos()]);}
	@Override public String getEinheitString() {	return DDApp.units().throttle.getEinheit();}
}
