/*
 * Catalyst temperature as a gauge type with ID 6, available when its PID is above zero, ordered as
 * direct value 7. Unlike the other temperatures its scale does not include zero. Unit type 42
 * spans 200 to 1000. Other types use labels 400 to 2000, with the bounds converted by
 * fahrenheit2celsius. getStart reuses getMinimum, so the start follows the unit as well.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class KatTemp extends CDTyp{

	/**
	 * zahlen_c steps by 100 and zahlen_f by 200, nine labels each, first and last equal to the
	 * unconverted bounds.
	 */
	private static final String[]zahlen_c = {"200","300","400","500","600","700","800","900","1000"}; 
	private static final String[]zahlen_f = {"400","600","800","1000","1200","1400","1600","1800","2000"}; 
	private final String bezeichnung;

	boolean avail =false;

	public KatTemp(Context context, CarObject cob) {
		super(6);
		avail = cob.getPIDs().getPid_kattemp()>0;
		bezeichnung = context.getString(R.string.katalysator_temp_);
	}

	@Override public boolean isAvailable(){return avail;}

	@Override
	public void addToBestellung(Set<Integer> sync, Set<Integer> dir) {
		dir.add(7);
	}

	@Override
	public String getBezeichnung(){
		return bezeichnung;
	}

	@Override
	public String getEinheit(){
		return DDApp.units().temp.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen(){
		return DDApp.units().temp.getSelectedType()==42?zahlen_c:zahlen_f;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp(){
		return Skala.SkalaTyp.vier_acht;
	}

	@Override
	public double getMinimum(){
		// For other unit types the lower bound is the converted 400, the first zahlen_f label.
		return DDApp.units().temp.getSelectedType()==42?200:DDApp.units().temp.fahrenheit2celsius(400);
	}

	@Override
	public double getMaximum(){
		return DDApp.units().temp.getSelectedType()==42?1000:DDApp.units().temp.fahrenheit2celsius(2000);
	}

	@Override
	public double getStart(){
		// Start equals the lower bound, e.g. 200 for unit type 42, since 0 lies outside this
		// scale.
		return getMinimum();
	}

	@Override
	public String getWertString(){
		return DDApp.units().temp.getWert((float)getWert());
	}

	@Override
	public String getMaxWertString(){
		return DDApp.units().temp.getWert((float)getMax());
	}

	@Override
	public float extractWert(BtWertepaket par){
		// Read from the packet's catalyst temperature field and stored through setWert by
		// CDDatenLogik.
		return par.getKat_temp();
	}
}
