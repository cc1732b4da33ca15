/*
 * Bar element for the g_quer sample under finger1, labelled with g_quer's unit and sign text;
 * tapping it cycles the g_quer unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_gquer  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().g_quer.iterate();	
	}
	
	@Override public String getWertString() {
		return  DDApp.units().g_quer.getWert(mTrack.data_g_quer[finger1.getPos()]);
	}

	@Override public String getEinheitString() {
		return DDApp.units().g_quer.getEinheitUndZeichen();
	}
}
