/*
 * Bar element for the consumption under finger1; tapping it cycles the verbrauch unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_verbrauch  extends LeistenElement{

	public Element_verbrauch(){}
	public Element_verbrauch(boolean dis){super(dis);}
	
	@Override public void clicked() {
		DDApp.units().verbrauch.iterate();
	}

	
	@Override public String getWertString() {
		// The lkm and lph samples at the same position both go to getWertTD, which returns the
		// text to display.
		return DDApp.units().verbrauch.getWertTD(mTrack.data_verbrauch_lkm[finger1.getPos()], mTrack.data_verbrauch_lph[finger1.getPos()]);
	}

	@Override public String getEinheitString() {
		return DDApp.units().verbrauch.getEinheit();
	}
}
