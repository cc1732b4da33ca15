/*
 * Bar element for the g_langs sample under finger1; tapping it cycles the g_langs unit through
 * iterate.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_glangs  extends LeistenElement{

	@Override public void clicked() {
		DDApp.units().g_langs.iterate();
	}
	
	@Override public String getWertString() {
		return DDApp.units().g_langs.getWert(mTrack.data_g_langs[finger1.getPos()]);
	}

	@Override public String getEinheitString() {
		// The unit label carries the sign: a negative sample gets a '-' prefix, and a zero or
		// positive sample gets '+'.
		return mTrack.data_g_langs[finger1.getPos()]<0 ? "-"+DDApp.units().g_langs.getEinheitUndZeichen() : "+"+DDApp.units().g_langs.getEinheitUndZeichen();
	}
}
