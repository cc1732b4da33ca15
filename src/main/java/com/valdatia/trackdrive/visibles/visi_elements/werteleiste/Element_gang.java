/*
 * Bar element that shows the gang sample under finger1, with value and label from the gang unit;
 * tapping it does nothing.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_gang  extends LeistenElement{
	public Element_gang() {}
	public Element_gang(Boolean dis) { super(dis); }
	@Override public void clicked() {}
	@Override public String getWertString() { return DDApp.units().gang.getWert(mTrack.data_gang[finger1.getPos()]);}
	@Override public String getEinheitString() {return DDApp.units().gang.getEinheit();}
}
