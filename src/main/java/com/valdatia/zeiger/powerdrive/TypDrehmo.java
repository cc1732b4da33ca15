/*
 * Torque data type for a gauge that takes the car object's maximum torque in Nm and rounds it to a
 * full-scale value for both Nm and lb-ft. Each full-scale value gets a matching scale type and
 * five-step label array. The constructor and setCob both go through setSkala. The getters pick the
 * Nm or lb-ft set on every call from the app's current torque unit, so a unit change needs no
 * rebuild.
 */
package com.valdatia.zeiger.powerdrive;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.commons.unitconverter.Drehmoment;
import com.valdatia.zeiger.zifferblatt.DatenTyp;
import com.valdatia.zeiger.zifferblatt.Skala;

public class TypDrehmo extends DatenTyp
{	
	/**
	 * Both maxima start at 0, below any ladder value, so the first setSkala call always fills
	 * every derived field.
	 */
	int max_nm;
	int max_lbft;
	Skala.SkalaTyp skala_nm;
	Skala.SkalaTyp skala_lbft;
	String[] zahlen_nm;
	String[] zahlen_lbft;

	
	public TypDrehmo(CarObject cob)
	{
		super(Prefs.PowerDrive.MaxAnzeigeDauer);
        setSkala(cob.getMaxDrehmo()); //Nm
	}
	
	public boolean setCob(CarObject cob)
	{
        return setSkala(cob.getMaxDrehmo()); //Nm
	}
	
	@Override
	public String getEinheit()
	{
		return DDApp.units().drehmo.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen()
	{
        // Type 10 selects the Nm set. Anything else selects the lb-ft set.
        return DDApp.units().drehmo.getTyp() == 10 ? zahlen_nm : zahlen_lbft;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp()
	{
        return DDApp.units().drehmo.getTyp() == 10 ? skala_nm : skala_lbft;
	}

	@Override
	public double getMinimum()
	{
		return 0;
	}

	@Override
	public double getMaximum()
	{
        // The lb-ft maximum is converted back to Nm, so the returned maximum is in Nm whichever
        // unit is shown.
        return DDApp.units().drehmo.getTyp() == 10 ? max_nm : Drehmoment.Lbft2Nm(max_lbft);
	}

	@Override
	public double getStart()
	{
		return 0;
	}

	@Override
	public String getWertString()
	{
		return DDApp.units().drehmo.getWert((float) getWert());
	}

	@Override
	public String getMaxWertString()
	{
		return DDApp.units().drehmo.getWert((float) getMax());
	}

	/**
	 * Rounds up to the next rung of a fixed ladder from 150 to 1250: 320 gives 400, and 150 or
	 * less gives 150. Inputs above 1250 also return 150.
	 */
	int getBestSkalaZahl(int nm)
	{
		int ergebnis=150;
		if (nm<=150) return ergebnis;
		if (nm<=200) return 200;
		if (nm<=250) return 250;
		if (nm<=300) return 300;
		if (nm<=400) return 400;
		if (nm<=450) return 450;
		if (nm<=500) return 500;
		if (nm<=600) return 600;
		if (nm<=750) return 750;
		if (nm<=800) return 800;
		if (nm<=900) return 900;
		if (nm<=1000) return 1000;
		if (nm<=1250) return 1250;
		
		return ergebnis;
	}
	
	boolean setSkala(int nm)
	{
		boolean changed = false;
		// lb-ft is derived from the same Nm figure and truncated to int before rounding, so both
		// scales follow one car value.
		int lbft = (int) Drehmoment.nmToLbfft(nm);
		int max_nm_temp = getBestSkalaZahl(nm);
		int max_lbft_temp = getBestSkalaZahl(lbft);
		
		// A change in either maximum rebuilds all four derived fields, and the method returns true
		// only in that case.
		if (max_nm_temp!=max_nm | max_lbft_temp!=max_lbft )
		{	
			max_nm=max_nm_temp;
			max_lbft=max_lbft_temp;
			changed=true;
			skala_nm = getTyp(max_nm);
			skala_lbft = getTyp(max_lbft);
			zahlen_nm = makeZahlen(max_nm, 5);
			zahlen_lbft = makeZahlen(max_lbft, 5);
		}
		return changed;
	}
	
	
	/**
	 * Splits maxps into blocks equal integer steps, with labels starting at 0. For example, 400
	 * and 5 give 0, 80, 160, 240, 320, 400. Every torque ladder value divides evenly by 5.
	 */
	public String[] makeZahlen(int maxps, int blocks)
	{
		String[] zahlen = new String[blocks+1];
		zahlen[0] = "0";
		
		int steps = maxps/blocks;
	
		for (int i=1; i<zahlen.length; i++)
		{
			zahlen[i] = Integer.toString(i*steps);
		}
		return zahlen;
	}
	
	
	/**
	 * Maps each ladder value to a scale type. Any value not listed falls back to zwei_acht.
	 */
	Skala.SkalaTyp getTyp(int bz)
	{
		Skala.SkalaTyp typ;
		switch(bz)
		{
			case 250: typ = Skala.SkalaTyp.vier_acht; break;
			case 500: typ = Skala.SkalaTyp.vier_acht; break;
			case 750: typ = Skala.SkalaTyp.vier_acht; break;
			case 1000: typ = Skala.SkalaTyp.vier_acht; break;
			case 200: typ = Skala.SkalaTyp.drei_acht; break;
			case 400: typ = Skala.SkalaTyp.drei_acht; break;
			case 600: typ = Skala.SkalaTyp.drei_acht; break;
			case 800: typ = Skala.SkalaTyp.drei_acht; break;
			case 300: typ = Skala.SkalaTyp.zwei_acht; break;
			case 450: typ = Skala.SkalaTyp.zwei_acht; break;
			case 900: typ = Skala.SkalaTyp.zwei_acht; break;
			case 1250: typ = Skala.SkalaTyp.zwei_acht; break;
			default: typ = Skala.SkalaTyp.zwei_acht;
		}
		return typ;
	}
	
}
