/*
 * Placeholder slot in the bar: it draws empty value and unit text and ignores taps.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

public class Element_leer extends LeistenElement{

	@Override public void clicked() {}
	@Override public String getWertString() {return "";}
	@Override public String getEinheitString() {	return	""; }
}
