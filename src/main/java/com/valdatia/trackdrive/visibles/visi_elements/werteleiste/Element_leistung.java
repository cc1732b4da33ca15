/*
 * Bar element for the leistung sample under finger1, with value and label from the leistung unit;
 * tapping it cycles that unit, and the flag constructor can start it disabled.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_leistung  extends LeistenElement{
	
	public Element_leistung(){}
	public Element_leistung(boolean dis){super(dis);}

	@Override public void clicked() {
		DDApp.units().leistung.iterate();		
	}
	
	@Override public String getWertString() {
		return DDApp.units().leistung.getWert(mTrack.data_leistung[finger1.getPos()]);
	}

	@Override public String getEinheitString() {	return	DDApp.units().leistung.getEinheit();}
}
