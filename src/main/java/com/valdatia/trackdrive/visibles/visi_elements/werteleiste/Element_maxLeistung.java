/*
 * Bar element for the track's leistung maximum from quickStats, so its value does not follow
 * finger1; tapping it cycles the leistung unit, and the flag constructor can start it disabled.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_maxLeistung  extends LeistenElement{

	public Element_maxLeistung(){}
	public Element_maxLeistung(boolean dis){super(dis);}
	
	@Override public void clicked() {
		DDApp.units().leistung.iterate();
	}

	@Override public String getWertString() {return DDApp.units().leistung.getWert(mTrack.quickStats.quick_stat_psMax);}
	@Override public String getEinheitString() {return DDApp.units().leistung.getEinheit();}
}
