/*
 * Describes an ambient-air-pressure gauge whose range is kept in bar, while the packet delivers
 * mbar. It adds 8 to the mode-22 request set. Labels, unit text and bounds switch between the mbar
 * branch (selected pressure type 44) and psi. In psi mode the 10 and 18 psi bounds are converted
 * to bar, so readings and range share one unit.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.basic.Typo;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

/**
 * Einheit: mBar
 */
public class Luftdruck extends CDTyp {

	private static final String[] zahlen_bar = { "700", "750", "800", "850", "900", "950", "1000", "1050", "1100" };
	private static final String[] zahlen_psi = { "10", "11", "12", "13", "14", "15", "16", "17", "18" };

	boolean avail = false;
	private final String bezeichnung;

	public Luftdruck(Context c, CarObject cob) {
		super(9);
		// A zero or negative ambient-pressure PID leaves the gauge unavailable.
		this.avail = cob.getPIDs().getPid_luftdruck() > 0;
		this.bezeichnung = c.getString(R.string.umgebungsdruck);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(8);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		if (DDApp.units().druck.getSelectedType() == 44) return "mbar";
		return "psi";
	}

	@Override
	public String[] getSkalaZahlen() {
		if (DDApp.units().druck.getSelectedType() == 44) return zahlen_bar;
		return zahlen_psi;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp() {
		return Skala.SkalaTyp.vier_acht;
	}

	/* alle Berechnungen erfolgen in bar */
	@Override
	public double getMinimum() {
		// 0.700 bar is the 700 mbar at the left end of the mbar labels.
		if (DDApp.units().druck.getSelectedType() == 44) return 0.700f;
		return DDApp.units().druck.psi2bar(10f);
	}

	@Override
	public double getMaximum() {
		if (DDApp.units().druck.getSelectedType() == 44) return 1.100f;
		// 18 psi is the right-most psi label, turned into bar to compare with readings.
		return DDApp.units().druck.psi2bar(18f);
	}

	@Override
	public double getStart() {
		return getMinimum();
	}

	/**
	 * With mbar selected, the bar reading is multiplied back, so 0.985 bar shows as 985 to match
	 * the 700–1100 labels.
	 */
	@Override
	public String getWertString() {
		// ENTSPRICHT DEN ÜBERSCHRIFTEN!!!
		if (DDApp.units().druck.getSelectedType() == 44) return Typo.df.format(getWert() * 1000);
		// Outside the mbar branch, the bar value goes to the shared pressure converter for
		// display.
		return DDApp.units().druck.getWert((float) (getWert()));
	}

	@Override
	public String getMaxWertString() {
		// ENTSPRICHT DEN ÜBERSCHRIFTEN!!!
		if (DDApp.units().druck.getSelectedType() == 44) return Typo.df.format(getMax() * 1000);
		return DDApp.units().druck.getWert((float) (getMax()));
	}

	/*
	 * HINWEIS:
	 * 
	 * wertepaket.getLuftdruck() liefert mBar, wir brauchen aber bar
	 */
	@Override
	public float extractWert(BtWertepaket wertepaket) {
		// The value -1000 marks a missing reading and is passed through as is rather than being
		// divided to -1. Any other value is mbar turned into bar, so 985 becomes 0.985.
		if (wertepaket.getLuftdruck() != -1000f) return wertepaket.getLuftdruck() / 1000;
		return -1000f;
	}
}
