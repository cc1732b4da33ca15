/*
 * Fixed caption slot that shows the text max with no unit; taps are ignored.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

public class Element_maxtext  extends LeistenElement{

	@Override public void clicked() {}

	@Override public String getWertString() { return "max";	}
	@Override public String getEinheitString() {	return "";}
}
