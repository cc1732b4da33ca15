/*
 * Bar element for the altitude sample under finger1, with value and label from the hoehe unit;
 * tapping it calls iterate on the strecke unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_hoehe  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().strecke.iterate();		
	}
	
	@Override public String getWertString() {
		return DDApp.units().hoehe.getWert(mTrack.data_altitude[finger1.getPos()]);
	}

	@Override public String getEinheitString() {
		return DDApp.units().hoehe.getEinheit();
	}
}
