/*
 * Bar element for the quickStats time; the zeit unit receives the value for both the number and
 * the unit text; taps are ignored.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_segmentZeit  extends LeistenElement{

	@Override public void clicked() {}

	@Override public String getWertString() { return DDApp.units().zeit.getWert(mTrack.quickStats.quick_stat_zeit);}
	@Override public String getEinheitString() {return DDApp.units().zeit.getEinheit(mTrack.quickStats.quick_stat_zeit);}
}
