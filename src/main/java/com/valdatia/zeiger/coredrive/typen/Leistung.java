/*
 * Describes a power gauge whose range runs from zero to the car's rated power, converted from PS
 * to kW by dividing by 1.359622. It adds 12 to the main PID request set rather than the mode-22
 * set and reports itself as synchronous. It returns null instead of scale labels. Display text
 * comes from the shared power unit converter.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Leistung extends CDTyp {

	boolean avail = false;
	private final String bezeichnung;
	double max;

	public Leistung(Context c, CarObject cob) {
		super(15);
		this.avail = cob.abfragen().isLeistung();
		// For example, 150 PS divided by 1.359622 gives about 110.3, the kW ceiling of the dial.
		this.max = cob.getMaxLeistungInPS() / 1.359622;
		this.bezeichnung = c.getString(R.string.unit_Leistung_Bezeichnung);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public boolean isSync() {
		return true;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		pidHauptbestellung.add(12);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		return DDApp.units().leistung.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen() {
		// No fixed label array is returned, because the range follows each car's rated power and
		// fixed numbers could not match it.
		return null;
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
		return this.max;
	}

	@Override
	public double getStart() {
		return 0;
	}

	@Override
	public String getWertString() {
		// Both the live value and the peak are cast to float and formatted by the shared power
		// converter, so they follow the selected power unit.
		return DDApp.units().leistung.getWert((float) getWert());
	}

	@Override
	public String getMaxWertString() {
		return DDApp.units().leistung.getWert((float) getMax());
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		// The packet value is narrowed to float, so any precision beyond float is dropped.
		float leistung = (float) wertepaket.getLeistung();
		return leistung;
	}

}
