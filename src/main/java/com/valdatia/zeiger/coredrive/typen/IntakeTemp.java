/*
 * Intake air temperature as a gauge type with ID 5, available when the intake temperature PID is
 * above zero, ordered as direct value 6. Its scale matches Cooltemp. Unit type 42 uses -40 to 120
 * with start 0 and the zahlen_c labels. Any other type uses zahlen_f, with bounds -40, 280 and
 * start 0 passed through fahrenheit2celsius.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class IntakeTemp extends CDTyp{

	private static final String[]zahlen_c = {"-40","-20","0","20","40","60","80","100","120"}; // + GRAD	
	/**
	 * Nine labels 40 apart, from -40 to 280, the same values converted in getMinimum and
	 * getMaximum.
	 */
	private static final String[]zahlen_f = {"-40","0","40","80","120","160","200","240","280"}; // + GRAD	
	boolean avail =false;
	private final String bezeichnung;

	public IntakeTemp(Context context, CarObject cob) {
		super(5);
		avail = cob.getPIDs().getPid_intemp()>0;
		bezeichnung = context.getString(R.string.einlasstemperatur);
	}

	@Override public boolean isAvailable(){return avail;}

	@Override
	public void addToBestellung(Set<Integer> sync, Set<Integer> dir) {
		dir.add(6);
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
		// 42 selects zahlen_c; any other unit type gets zahlen_f.
		return DDApp.units().temp.getSelectedType()==42?zahlen_c:zahlen_f;
	}

	@Override
	public Skala.SkalaTyp getSkalaTyp(){
		return Skala.SkalaTyp.vier_acht;
	}

	@Override
	public double getMinimum(){
		return DDApp.units().temp.getSelectedType()==42?-40:DDApp.units().temp.fahrenheit2celsius(-40);
	}

	@Override
	public double getMaximum(){
		return DDApp.units().temp.getSelectedType()==42?120:DDApp.units().temp.fahrenheit2celsius(280);
	}

	@Override
	public double getStart(){
		// Start point of the scale; 0 lies inside both label ranges.
		return DDApp.units().temp.getSelectedType()==42?0:DDApp.units().temp.fahrenheit2celsius(0);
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
		// CDDatenLogik passes this value straight to setWert for each direct packet.
		return par.getIntake_temp();
	}
}
