/*
 * Stage listing the models of the chosen manufacturer for the chosen fuel, loaded from DBHelp. The
 * list is reloaded only when oem_id or kraftstoffart differs from the values used for the last
 * load. insertYourValue stores the id and name at the selected position.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.states;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.commons.database.DBHelp;

import java.util.LinkedHashMap;

public class Modell extends FinDekStage {

	String[] names;		// namen
	Integer[] values;	// ids
	
	int latest_oem = -1;
	int latest_kraftstoff = -1;
	
	public Modell(Activity context, WheelView wv, TextView infotv, Erkennung.FzInfoContainer container){
		super(context, wv, infotv, container);
	}
	
	@Override
	public boolean isActive() {
		// A negative oem_id makes WheelScreen skip this stage in both directions.
		return container.oem_id >= 0;
	}
	
	@Override
	boolean isSetOK() {
		return (container.oem_id == latest_oem) && (latest_kraftstoff == container.kraftstoffart);
	}

	@Override
	public boolean allowForward() {
		return true;
	}

	@Override
	String[] fillWheelAdapter() {
		latest_oem = container.oem_id;
		latest_kraftstoff = container.kraftstoffart;
		
		LinkedHashMap<String, Integer> map = DBHelp.getModellListe(latest_oem, latest_kraftstoff);
		
		// Both arrays come from one LinkedHashMap, so names[i] and values[i] belong to the same
		// model.
		names = map.keySet().toArray(new String[0]);
		values = map.values().toArray(new Integer[0]);
		
		return names;
	}

	@Override
	public void insertYourValue() {
		container.modell_id = values[myPos];
		container.modell_string = names[myPos];
	}

	@Override
	String[] fillInfos() {
		return null;
	}
	
}
