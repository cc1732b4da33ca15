/*
 * Describes an ignition-angle gauge from -60 to 60 in steps of 15, adding 5 to the mode-22 request
 * set. The start point is 0, the middle of the nine labels, and readings are rounded to whole
 * degrees.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class ZundWinkel extends CDTyp {

	private static final String[] zahlen = { "-60", "-45", "-30", "-15", "0", "15", "30", "45", "60" };

	boolean avail = false;
	private final String bezeichnung;

	public ZundWinkel(Context c, CarObject cob) {
		super(14);
		// A zero or negative ignition-angle PID leaves the gauge unavailable.
		this.avail = cob.getPIDs().getPid_zwinkel() > 0;
		this.bezeichnung = c.getString(R.string.z_ndwinkel);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(5);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		return "°OT";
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
		return -60;
	}

	@Override
	public double getMaximum() {
		return 60;
	}

	@Override
	public double getStart() {
		// 0 is the fifth of the nine labels, so the needle rests in the centre rather than at the
		// -60 end.
		return 0;
	}

	@Override
	public String getWertString() {
		// Math.round rounds half toward positive infinity, so -7.5 shows as -7 and 7.5 as 8.
		return Integer.toString((int) Math.round(getWert()));
	}

	@Override
	public String getMaxWertString() {
		return Integer.toString((int) Math.round(getMax()));
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		return wertepaket.getZwinkel();
	}
}
