/*
 * Engine speed as a gauge type with ID 3, available when the car's RPM PID is above zero, ordered
 * as direct value 1. The scale runs from 0 to 8000 with labels 0 to 8, and values come from the
 * packet's RPM field.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Drehzahl extends CDTyp{

	/**
	 * Labels in thousands: label 8 sits at getMaximum 8000, so the nine labels are 1000 apart.
	 */
	private static final String[]zahlen = {"0","1","2","3","4","5","6","7","8"}; // x1000
	boolean avail =false;
	private final String bezeichnung;

	public Drehzahl(Context context, CarObject cob) {
		super(3);
		avail = cob.getPIDs().getPid_rpm()>0;
		bezeichnung = context.getString(R.string.unit_Drehzahl_Bezeichnung);
	}

	@Override public boolean isAvailable(){return avail;}

	@Override
	public void addToBestellung(Set<Integer> sync, Set<Integer> dir) {
		// Direct order, so setDatenTyp sends it when this type is selected.
		dir.add(1);
	}

	@Override
	public String getBezeichnung(){
		return bezeichnung;
	}

	@Override
	public String getEinheit(){
		return DDApp.units().drehzahl.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen(){
		return zahlen;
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
		return 8000;
	}

	@Override
	public double getStart(){
		return 0;
	}

	@Override
	public String getWertString(){
		// Text goes through the drehzahl unit's formatting, while the scale bounds stay fixed.
		return DDApp.units().drehzahl.getWert((float)getWert());
	}

	@Override
	public String getMaxWertString(){
		return DDApp.units().drehzahl.getWert((float)getMax());
	}

	@Override
	public float extractWert(BtWertepaket par){
		return par.getRPM();
	}
}
