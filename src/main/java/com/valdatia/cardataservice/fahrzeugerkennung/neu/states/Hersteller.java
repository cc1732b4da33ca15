/*
 * First stage: lists manufacturers from DBHelp and stores the chosen id and name in the container.
 * The list is loaded only while container.init is false, and loading sets it to true, so later
 * visits keep the earlier list and selection.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.states;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.commons.database.DBHelp;

import java.util.LinkedHashMap;

public class Hersteller extends FinDekStage {

	String[] names;
	Integer[] values;
	
	
	public Hersteller(Activity context, WheelView wv, TextView infotv, Erkennung.FzInfoContainer container){	
		super(context, wv, infotv, container);
	}
	
	@Override
	boolean isSetOK() {
		return container.init;
	}
	
	@Override
	public boolean allowForward() {
		return true;
	}


	@Override
	String[] fillWheelAdapter() {
		container.init = true;
		LinkedHashMap<String, Integer> map = DBHelp.getHerstellerListe();
		 
		// The keys and values come from one LinkedHashMap, so both arrays share its order and the
		// same index. For example, names[i] belongs to values[i].
		names = map.keySet().toArray(new String[0]);
		values = map.values().toArray(new Integer[0]);
		
		return names;
	}

	@Override
	public void insertYourValue() {
		container.oem_id = values[myPos];
		container.oem_string = names[myPos];
	}

	@Override
	String[] fillInfos() {
		return null;
	}

	@Override
	public boolean isActive() {
		// Always active, so back and forward navigation can always stop here.
		return true;
	}

}
