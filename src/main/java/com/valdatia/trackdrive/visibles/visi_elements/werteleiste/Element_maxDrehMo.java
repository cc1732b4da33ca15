/*
 * Bar element for the track's drehmo maximum from quickStats rather than a sample at a position,
 * so finger1 plays no part; tapping it cycles the drehmo unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_maxDrehMo  extends LeistenElement {

	public Element_maxDrehMo(){}
	public Element_maxDrehMo(boolean dis){super(dis);}
	
	@Override public void clicked() {
		DDApp.units().drehmo.iterate();		
	}

	@Override public String getWertString() {
		return DDApp.units().drehmo.getWert(mTrack.quickStats.quick_stat_nmMax); // nm
	}

	@Override public String getEinheitString() {	return DDApp.units().drehmo.getEinheit(); }
}
