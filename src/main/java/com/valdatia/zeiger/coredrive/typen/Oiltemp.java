/*
 * Describes an oil-temperature gauge that adds 16 to the mode-22 request set. With temperature
 * type 42 selected, it shows the 0–160 labels and uses those numbers as bounds directly. Otherwise
 * it shows the 0–320 labels and converts those bounds with fahrenheit2celsius. Range and readings
 * stay in one unit while only the labels change. Value text goes through the shared temperature
 * converter.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Oiltemp extends CDTyp {

	private static final String[] zahlen_c = { "0", "20", "40", "60", "80", "100", "120", "140", "160" };
	private static final String[] zahlen_f = { "0", "40", "80", "120", "160", "200", "240", "280", "320" };

	boolean avail = false;
	private final String bezeichnung;

	public Oiltemp(Context c, CarObject cob) {
		super(12);
		this.avail = cob.getPIDs().getPid_oiltemp() > 0;
		this.bezeichnung = c.getString(R.string.unit_oiltemp_Bezeichnung);
	}

	@Override
	public boolean isAvailable() {
		return this.avail;
	}

	@Override
	public void addToBestellung(Set<Integer> pidHauptbestellung, Set<Integer> mode22Bestellung) {
		mode22Bestellung.add(16);
	}

	@Override
	public String getBezeichnung() {
		return this.bezeichnung;
	}

	@Override
	public String getEinheit() {
		return DDApp.units().temp.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen() {
		// Both arrays hold nine labels for the vier_acht scale. The other array doubles every
		// step, 40 instead of 20.
		if (DDApp.units().temp.getSelectedType() == 42) return zahlen_c;
		return zahlen_f;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp() {
		return Skala.SkalaTyp.vier_acht;
	}

	@Override
	public double getMinimum() {
		if (DDApp.units().temp.getSelectedType() == 42) return 0;
		// Since 0 °F is converted, the lower bound in this mode is about -17.8 °C rather than 0.
		return DDApp.units().temp.fahrenheit2celsius(0);
	}

	@Override
	public double getMaximum() {
		if (DDApp.units().temp.getSelectedType() == 42) return 160;
		// 320 °F converts to 160 °C, so both unit modes share the same top of range.
		return DDApp.units().temp.fahrenheit2celsius(320);
	}

	@Override
	public double getStart() {
		if (DDApp.units().temp.getSelectedType() == 42) return 0;
		// This mirrors getMinimum, so the needle starts at the low end in both modes.
		return DDApp.units().temp.fahrenheit2celsius(0);
	}

	@Override
	public String getWertString() {
		return DDApp.units().temp.getWert((float) getWert());
	}

	@Override
	public String getMaxWertString() {
		return DDApp.units().temp.getWert((float) getMax());
	}

	@Override
	public float extractWert(BtWertepaket wertepaket) {
		return wertepaket.getOiltemp();
	}
}
