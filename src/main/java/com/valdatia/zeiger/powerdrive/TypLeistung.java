/*
 * Power data type for a gauge that rounds the car object's maximum power in PS and in kW onto one
 * shared ladder. For each unit it derives a scale type and a label array whose block count (7 or
 * 8) depends on that type. The constructor and setCob both run setSkala, and setCob returns true
 * only when either maximum changed. The getters choose the PS or kW set on each call from the
 * app's current power unit.
 */
package com.valdatia.zeiger.powerdrive;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.zeiger.zifferblatt.DatenTyp;
import com.valdatia.zeiger.zifferblatt.Skala;

public class TypLeistung extends DatenTyp
{
	
	Skala.SkalaTyp skala_ps;
	Skala.SkalaTyp skala_kw;
	String[] zahlen_ps;
	String[] zahlen_kw;
    /**
     * Starting at 0, below the smallest rung of 210, makes the first setSkala call always differ
     * and fill the scale fields.
     */
    int max_ps = 0;
    int max_kw = 0;
	
	public TypLeistung(CarObject cob)
	{
        super(Prefs.PowerDrive.MaxAnzeigeDauer);
        setSkala(cob.getMaxLeistungInPS(), cob.getMaxLeistung()); //PS, kW
	}
	
	public boolean setCob(CarObject cob)
	{
        return setSkala(cob.getMaxLeistungInPS(), cob.getMaxLeistung()); //PS, kW
	}
	
	@Override
	public String getEinheit()
	{
		return DDApp.units().leistung.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen()
	{
        // Type 6 selects the kW set. Any other type selects the PS set.
        return DDApp.units().leistung.getTyp() == 6 ? zahlen_kw : zahlen_ps;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp()
	{
        return DDApp.units().leistung.getTyp() == 6 ? skala_kw : skala_ps;
	}

	@Override
	public double getMinimum()
	{
		return 0;
	}

	@Override
	public double getMaximum()
	{
        // In the PS case the maximum is divided by 1.359622, the PS-per-kW factor, so both
        // branches return kilowatts.
        return DDApp.units().leistung.getTyp() == 6 ? max_kw : max_ps/1.359622d;
	}

	@Override
	public double getStart()
	{
		return 0;
	}

	@Override
	public String getWertString()
	{
		return DDApp.units().leistung.getWert((float) getWert());
	}

	@Override
	public String getMaxWertString()
	{
		return DDApp.units().leistung.getWert((float) getMax());
	}
	
	/**
	 * Every rung divides by 7 or 8 to match its scale type: 300 gives 320, and 900 gives 960.
	 * Inputs above 1050 return 210.
	 */
	int getBestSkalaZahl(int ps)
	{
		int ergebnis=210;
		if (ps<=ergebnis) return ergebnis;
		if (ps<=240) return 240;
		if (ps<=280) return 280;
		if (ps<=320) return 320;
		if (ps<=350) return 350;
		if (ps<=400) return 400;		
		if (ps<=420) return 420;
		if (ps<=480) return 480;
		if (ps<=560) return 560;
		if (ps<=640) return 640;
		if (ps<=700) return 700;
		if (ps<=800) return 800;
		if (ps<=840) return 840;
		if (ps<=960) return 960;
		if (ps<=1050) return 1050;
		
		return ergebnis;
	}
	
	boolean setSkala(int ps, int kw)
	{
		boolean changed = false;
		// The same ladder serves both units. kW comes from the car object rather than being
		// converted from PS.
		int max_ps_temp = getBestSkalaZahl(ps);
		int max_kw_temp = getBestSkalaZahl(kw);
		
		if (max_ps_temp!=max_ps | max_kw_temp!=max_kw )
		{	
			max_ps=max_ps_temp;
			max_kw=max_kw_temp;
			changed=true;
			skala_ps = getTyp(max_ps);
			skala_kw = getTyp(max_kw);
			// The label count follows the type. 320 (drei_acht) gets 8 blocks: 0, 40, …, 320. 350
			// (vier_sieben) gets 7 blocks: 0, 50, …, 350.
			zahlen_ps = makeZahlen(max_ps, getTeiler(skala_ps));
			zahlen_kw = makeZahlen(max_kw, getTeiler(skala_kw));
		}
		return changed;
	}
	
	public String[] makeZahlen(int maxps, int blocks)
	{
		String[] zahlen = new String[blocks+1];
		zahlen[0] = "0";
		
		// Integer division, which is exact for every ladder value paired with the block count
		// getTeiler gives it.
		int steps = maxps/blocks;
	
		for (int i=1; i<zahlen.length; i++)
		{
			zahlen[i] = Integer.toString(i*steps);
		}
		return zahlen;
	}
	
	
	/**
	 * Each rung maps to a type whose block count divides it evenly. Values not listed, including
	 * 210, fall back to zwei_sieben, whose count of 7 divides 210.
	 */
	Skala.SkalaTyp getTyp(int bz)
	{
		Skala.SkalaTyp typ;
		switch(bz)
		{	
			case 400: typ = Skala.SkalaTyp.vier_acht; break;
			case 800: typ = Skala.SkalaTyp.vier_acht; break;
			case 350: typ = Skala.SkalaTyp.vier_sieben; break;
			case 700: typ = Skala.SkalaTyp.vier_sieben; break;
			case 1050: typ = Skala.SkalaTyp.vier_sieben; break;
			case 320: typ = Skala.SkalaTyp.drei_acht; break;
			case 640: typ = Skala.SkalaTyp.drei_acht; break;
			case 960: typ = Skala.SkalaTyp.drei_acht; break;
			case 280: typ = Skala.SkalaTyp.drei_sieben; break;
			case 560: typ = Skala.SkalaTyp.drei_sieben; break;
			case 840: typ = Skala.SkalaTyp.drei_sieben; break;
			case 240: typ = Skala.SkalaTyp.zwei_acht; break;
			case 480: typ = Skala.SkalaTyp.zwei_acht; break;
			case 420: typ = Skala.SkalaTyp.zwei_sieben; break;
			default: typ = Skala.SkalaTyp.zwei_sieben;
		}
		return typ;
	}
	
	/**
	 * The three acht types give 8. The default branch gives 7 for every other type.
	 */
	int getTeiler(Skala.SkalaTyp typ)
	{
		int teiler;
		switch (typ)
		{
			case zwei_acht:
			case drei_acht:
			case vier_acht:
				teiler = 8;
			break;
			
			default: teiler = 7;
		}
		return teiler;
	}
	
	
}
