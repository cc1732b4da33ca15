/*
 * Describes a fuel-pressure gauge. It decides availability from the car's PID table and adds 10 to
 * the mode-22 request set. It also supplies scale labels, unit text, range and formatted readings.
 * The range is kept in bar. Labels and text switch between the branch for selected pressure type
 * 44, which shows bar, and psi, with separate petrol and diesel scales. The diesel flag is fixed
 * in the constructor.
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

public class Kraftstoffdruck extends CDTyp {

	private static final String[] zahlen_bar_benzin = { "0", "25", "50", "75", "100", "125", "150", "175", "200" };
	private static final String[] zahlen_bar_diesel = { "0", "300", "600", "900", "1200", "1500", "1800", "2100", "2400" };
	private static final String[] zahlen_psi_benzin = { "0", "400", "800", "1200", "1600", "2000", "2400", "2800", "3200" };
	private static final String[] zahlen_psi_diesel = { "0", "5", "10", "15", "20", "25", "30", "35", "40" };

	boolean avail = false;

	private final String bezeichnung;
	boolean diesel;

	public Kraftstoffdruck(Context c, CarObject cob) {
		super(7);
		// Anything not reported as petrol is treated as diesel, which picks the larger scale in
		// both unit systems.
		this.diesel = !cob.isBenzin();
		// A zero or negative fuel-pressure PID leaves isAvailable returning false.
		this.avail = cob.getPIDs().getPid_fuelpres() > 0;
		this.bezeichnung = c.getString(R.string.kraftstoffdruck);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(10);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		if (DDApp.units().druck.getSelectedType() == 44) return "bar";
		// The diesel psi labels run from 0 to 40, so the unit text tells the reader they are
		// thousands of psi.
		if (this.diesel) return "x1000 psi";
		return "psi";
	}

	@Override
	public String[] getSkalaZahlen() {
		// The else belongs to the inner if. With bar selected, diesel gets the 0–2400 labels and
		// petrol the 0–200 labels, and neither falls through to the psi arrays.
		if (DDApp.units().druck.getSelectedType() == 44) if (this.diesel) return zahlen_bar_diesel;
		else return zahlen_bar_benzin;

		if (this.diesel) return zahlen_psi_diesel;
		return zahlen_psi_benzin;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp() {
		return Skala.SkalaTyp.vier_acht;
	}

	/* alle Berechnungen erfolgen in Bar */

	@Override
	public double getMinimum() {
		return 0;
	}

	@Override
	public double getMaximum() {
		if (DDApp.units().druck.getSelectedType() == 44) {
			if (this.diesel) return 2400;
			return 200;
		}

		// The top diesel psi label is 40 on the x1000 scale, which is 40000 psi. It is converted
		// back to bar so it compares with bar readings.
		if (this.diesel) return DDApp.units().druck.psi2bar(40000);
		return DDApp.units().druck.psi2bar(3200);
	}

	@Override
	public double getStart() {
		return getMinimum();
	}

	@Override
	public String getWertString() {
		// ENTSPRICHT DEN ÜBERSCHRIFTEN!!!
		if (DDApp.units().druck.getSelectedType() == 44) return Typo.df.format(getWert());
		// Dividing by 1000 before bar2psi yields thousands of psi: 1500 bar becomes 1.5 and then
		// its psi equivalent, matching the x1000 labels. The comma swap keeps a dot as the decimal
		// separator.
		if (this.diesel) return Typo.df1.format(DDApp.units().druck.bar2psi((float) (getWert() / 1000))).replace(",", ".");
		return Typo.df.format(DDApp.units().druck.bar2psi((float) (getWert())));
	}

	@Override
	public String getMaxWertString() {
		// ENTSPRICHT DEN ÜBERSCHRIFTEN!!!
		if (DDApp.units().druck.getSelectedType() == 44) return Typo.df.format(getMax());
		// This uses the same division by 1000 as getWertString, so the peak also reads in
		// thousands of psi.
		if (this.diesel) return DDApp.units().druck.getWert((float) (getMax() / 1000));
		return DDApp.units().druck.getWert((float) (getMax()));
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		// The same packet value is the reading for both petrol and diesel.
		return wertepaket.getBenzindruck();
	}
}
