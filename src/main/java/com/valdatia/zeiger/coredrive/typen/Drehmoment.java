/*
 * Torque as a gauge type with ID 16, available when the car's query reports isLeistung. Its scale
 * runs from 0 to the car's maximum torque, read once at construction. It marks itself sync and
 * adds 12 to the sync set rather than the direct set. getSkalaZahlen returns null, which keeps it
 * out of CDListe.avail_solo.
 */
package com.valdatia.zeiger.coredrive.typen;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.zifferblatt.Skala;

import java.util.Set;

public class Drehmoment extends CDTyp{

	boolean avail =false;
	int max;
	private final String bezeichnung;

	public Drehmoment(Context context, CarObject cob) {
		super(16);
		avail = cob.abfragen().isLeistung();
		// Read once here; getMaximum returns this stored value.
		max = cob.getMaxDrehmo();
		bezeichnung = context.getString(R.string.unit_Drehmoment_Bezeichnung);
	}

	@Override public boolean isAvailable(){return avail;}

	@Override public boolean isSync(){return true;}

	@Override
	public void addToBestellung(Set<Integer> sync, Set<Integer> dir) {
		// Goes into the sync set, which CDDatenLogik.setDatenTyp collects but does not send.
		sync.add(12);
	}

	@Override
	public String getBezeichnung(){
		return bezeichnung;
	}

	@Override
	public String getEinheit(){
		return DDApp.units().drehmo.getEinheit();
	}

	@Override
	public String[] getSkalaZahlen(){
		// null here is what CDListe uses to leave this type out of the solo list.
		return null;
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
		return max;
	}

	@Override
	public double getStart(){
		return 0;
	}

	@Override
	public String getWertString(){
		return DDApp.units().drehmo.getWert((float)getWert());
	}

	@Override
	public String getMaxWertString(){
		return DDApp.units().drehmo.getWert((float)getMax());
	}

	@Override
	public float extractWert(BtWertepaket par){
		// Cast to float to fit the extractWert signature.
		return (float)par.getDrehmoment();
	}
}
