/*
 * Bar element for the speed sample under finger1, with value and label from the speed unit;
 * tapping it cycles that unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_speed  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().speed.iterate();		
	}
	
	@Override public String getWertString() {
		return DDApp.units().speed.getWert(mTrack.data_speed[finger1.getPos()]);
	}

	@Override public String getEinheitString() {
		return DDApp.units().speed.getEinheit();
	}
}
