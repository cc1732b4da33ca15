/*
 * Describes an on-board voltage gauge spanning 8 to 16 volts in nine one-volt labels, adding 9 to
 * the mode-22 request set. The needle starts at 8, and readings are shown with one decimal and a
 * dot separator.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.basic.Typo;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Spannung extends CDTyp {

	private static final String[] zahlen = { "8", "9", "10", "11", "12", "13", "14", "15", "16" };

	boolean avail = false;
	private final String bezeichnung;

	public Spannung(Context c, CarObject cob) {
		super(13);
		// A zero or negative voltage PID leaves the gauge unavailable.
		this.avail = cob.getPIDs().getPid_volt() > 0;
		this.bezeichnung = c.getString(R.string.bordspannung);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(9);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		return "Volt";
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
		return 8;
	}

	@Override
	public double getMaximum() {
		return 16;
	}

	@Override
	public double getStart() {
		// The start equals the minimum, so the needle rests at 8, the left-most label.
		return getMinimum();
	}

	@Override
	public String getWertString() {
		// immer mit df1 also 1 Stelle
		return Typo.df1.format(getWert()).replace(",", ".");
	}

	@Override
	public String getMaxWertString() {
		// The peak uses the same formatting as the live value, and the comma swap turns a locale
		// decimal comma into a dot, so 14,3 becomes 14.3.
		return Typo.df1.format(getMax()).replace(",", ".");
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		return wertepaket.getSpannung();
	}
}
