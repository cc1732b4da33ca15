/*
 * Vehicle speed from OBD as a gauge type with ID 4, available when the speed PID is above zero,
 * ordered as direct value 3. Labels and upper bound follow the speed unit. With isKMH the labels
 * run 0 to 280 in steps of 35. Otherwise they run 0 to 160 in steps of 20, and the bound 160 goes
 * through mph2kmh.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Geschwindigkeit extends CDTyp{

	/**
	 * Nine labels each: 280/8 = 35 per step for km/h, 160/8 = 20 per step for mph.
	 */
	private static final String[]zahlen_kmh = {"0","35","70","105","140","175","210","245","280"}; 
	private static final String[]zahlen_mph = {"0","20","40","60","80","100","120","140","160"}; 
	boolean avail =false;
	private final String bezeichnung;

	public Geschwindigkeit(Context context, CarObject cob) {
		super(4);
		avail = cob.getPIDs().getPid_kmh()>0;
		bezeichnung = context.getString(R.string.geschwindigkeit_obd);
	}

	@Override public boolean isAvailable(){
		return avail;
	}

	@Override
	public void addToBestellung(Set<Integer> sync, Set<Integer> dir) {
		dir.add(3);
	}

	@Override
	public String getBezeichnung(){
		return bezeichnung;
	}

	@Override
	public String getEinheit(){
		return DDApp.units().speed.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen(){
		return DDApp.units().speed.isKMH()?zahlen_kmh:zahlen_mph;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp(){
		return Skala.SkalaTyp.vier_acht;
	}

	@Override
	public double getMinimum(){
		return 0;
	}

	@Override
	public double getMaximum(){
		// For the mph case the top label 160 is converted with mph2kmh; the lower bound 0 needs no
		// conversion.
		return DDApp.units().speed.isKMH()?280:DDApp.units().speed.mph2kmh(160.0);
	}

	@Override
	public double getStart(){
		return 0;
	}

	@Override
	public String getWertString(){
		return DDApp.units().speed.getWert((float)getWert());
	}

	@Override
	public String getMaxWertString(){
		return DDApp.units().speed.getWert((float)getMax());
	}

	@Override
	public float extractWert(BtWertepaket par){
		// Raw value from the packet's getKMH, formatted by the speed unit only in getWertString.
		return par.getKMH();
	}
}
