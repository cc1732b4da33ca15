/*
 * Bar element for the quickStats distance; the same value also goes to getEinheit, so the unit
 * text is computed from it as well; tapping it cycles the strecke unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_segmentDist  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().strecke.iterate();
	}
	
	@Override public String getWertString() {
		return DDApp.units().strecke.getWert(mTrack.quickStats.quick_stat_strecke);
	}

	@Override public String getEinheitString() {
		return DDApp.units().strecke.getEinheit(mTrack.quickStats.quick_stat_strecke);
	}
}
