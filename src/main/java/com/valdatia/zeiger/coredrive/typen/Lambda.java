/*
 * Describes a lambda (air-fuel ratio) gauge spanning 0.6 to 1.4, with the needle resting at 1.0.
 * The dial is mirrored: getInPC flips the base-class fraction and getMaxes swaps its first and
 * third entries, so stored extremes stay on the matching sides. The labels are listed from 1.4
 * down to 0.6 to fit.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.basic.Typo;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Lambda extends CDTyp {

	private static final String[] zahlen = { "1.4", "1.3", "1.2", "1.1", "1", "0.9", "0.8", "0.7", "0.6" };

	boolean avail = false;
	private final String bezeichnung;
	private final String einheit, fett, mager;

	public Lambda(Context c, CarObject cob) {
		super(8);
		// A zero or negative lambda PID leaves the gauge unavailable.
		this.avail = cob.getPIDs().getPid_lambda() > 0;
		this.bezeichnung = c.getString(R.string.lambda);
		this.einheit = c.getString(R.string.gemisch);
		this.fett = c.getString(R.string.zeiger_fett);
		this.mager = c.getString(R.string.zeiger_mager);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(13);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		return this.einheit;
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
		return 0.6f;
	}

	@Override
	public double getMaximum() {
		return 1.4f;
	}

	@Override
	public double getStart() {
		return 1.0f;
	}

	@Override
	public double getInPC(double wert) {
		double pc = super.getInPC(wert);
		// If the base class gives 0.25 for a value, this returns 0.75, placing the value on the
		// opposite side of the dial.
		return 1 - pc;
	}

	@Override
	public double[] getMaxes() {
		double[] max = super.getMaxes();
		// Swapping entries 0 and 2 keeps the maxima array in line with the reversed direction from
		// getInPC, and entry 1 stays where it is.
		double zw = max[0];
		max[0] = max[2];
		max[2] = zw;
		return max;

	}

	@Override
	public String getWertString() {
		// immer mit df2 also 2 Stellen
		return Typo.df2.format(getWert()).replace(",", ".");
	}

	@Override
	public String getMaxWertString() {
		// The comma is replaced so that locales with a decimal comma still show a dot, as in 0.98.
		return Typo.df2.format(getMax()).replace(",", ".");
	}

	@Override
	public String getLeftText() {
		// The left end carries the mager text and the right end the fett text, matching the
		// mirrored scale.
		return this.mager;
	}

	@Override
	public String getRightText() {
		return this.fett;
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		return wertepaket.getLambda();
	}

}
