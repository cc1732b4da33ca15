/*
 * Bar element for the track's g_quer maximum from quickStats, independent of finger1, with
 * g_quer's unit and sign text; tapping it cycles that unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_maxGquer  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().g_quer.iterate();
	}

	@Override public String getWertString() {
		return DDApp.units().g_quer.getWert(mTrack.quickStats.quick_stat_gQuerMax);
	}

	@Override public String getEinheitString() {return DDApp.units().g_quer.getEinheitUndZeichen();}
}
