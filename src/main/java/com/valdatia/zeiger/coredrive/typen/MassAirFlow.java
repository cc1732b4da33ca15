/*
 * Describes a mass-air-flow gauge in g/s with a fixed 0 to 240 scale in steps of 30, adding 4 to
 * the mode-22 request set. The needle starts at zero, and readings and peak are rounded to whole
 * numbers for display.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class MassAirFlow extends CDTyp {

	private static final String[] zahlen = { "0", "30", "60", "90", "120", "150", "180", "210", "240" };

	boolean avail = false;
	private final String bezeichnung;

	public MassAirFlow(Context c, CarObject cob) {
		super(11);
		// A zero or negative MAF PID leaves the gauge unavailable.
		this.avail = cob.getPIDs().getPid_maf() > 0;
		this.bezeichnung = c.getString(R.string.luftmasse);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(4);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		return "g/s";
	}

	@Override
	public String[] getSkalaZahlen() {
		return zahlen;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp() {
		return Skala.SkalaTyp.vier_acht;
	}

	@Override
	public double getMinimum() {
		return 0;
	}

	@Override
	public double getMaximum() {
		return 240;
	}

	@Override
	public double getStart() {
		// The start equals the minimum, 0, the first of the nine labels.
		return getMinimum();
	}

	@Override
	public String getWertString() {
		// Math.round rounds half up, so 12.5 shows as 13 and 12.4 as 12. The long result is then
		// cast to int.
		return Integer.toString((int) Math.round(getWert()));
	}

	@Override
	public String getMaxWertString() {
		return Integer.toString((int) Math.round(getMax()));
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		// The packet value is used without scaling against the 0–240 range.
		return wertepaket.getMAF();
	}
}
