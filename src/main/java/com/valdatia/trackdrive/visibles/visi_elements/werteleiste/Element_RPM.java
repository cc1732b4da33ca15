/*
 * Bar element that shows the rpm sample under finger1 in the current track, with value and label
 * from the drehzahl unit; tapping it does nothing.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import com.valdatia.commons.main.system.DDApp;

public class Element_RPM extends LeistenElement{
	
	public Element_RPM(){}
	public Element_RPM(boolean dis){super(dis);}
	
	@Override
	public void clicked() {
	}

	@Override
	public String getWertString() {
		return DDApp.units().drehzahl.getWert(mTrack.data_rpm[finger1.getPos()]);
	}

	@Override
	public String getEinheitString() {
		return DDApp.units().drehzahl.getEinheit();
	}
}
