/*
 * Bar element that shows whichever of the two g_langs extremes in quickStats is larger in
 * magnitude; tapping it cycles the g_langs unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_maxGlangs  extends LeistenElement{
	
	@Override public void clicked() {
		DDApp.units().g_langs.iterate();
	}

	@Override public String getWertString() {
		// Example: gBremsMax -0.9 against gAccMax 0.5 gives 0.9 > 0.5, so the braking value is
		// shown, and getEinheitString runs the same test to add '-'. On a tie, gAccMax is shown.
		return -mTrack.quickStats.quick_stat_gBremsMax > mTrack.quickStats.quick_stat_gAccMax ? 
				DDApp.units().g_langs.getWert(mTrack.quickStats.quick_stat_gBremsMax): 
				DDApp.units().g_langs.getWert(mTrack.quickStats.quick_stat_gAccMax);
	}

	@Override public String getEinheitString() {
		return -mTrack.quickStats.quick_stat_gBremsMax > mTrack.quickStats.quick_stat_gAccMax ? 
				"-"+DDApp.units().g_langs.getEinheitUndZeichen() : "+"+DDApp.units().g_langs.getEinheitUndZeichen();
	}
}
