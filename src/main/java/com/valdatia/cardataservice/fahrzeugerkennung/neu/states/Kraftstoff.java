/*
 * Stage offering the two fuel types for the chosen manufacturer. It loads model counts per fuel
 * from DBHelp and shows a message under a fuel that has none. Moving forward is blocked while such
 * a fuel is selected.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.states;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.R;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.commons.database.DBHelp;

public class Kraftstoff extends FinDekStage {

	int anzahl_modelle[];
	String info[] = new String[2];

	int latest_oem = 0;

	public Kraftstoff(Activity context, WheelView wv, TextView infotv, Erkennung.FzInfoContainer container){
		super(context, wv, infotv, container);
	}
	
	@Override
	String[] fillWheelAdapter() {
		// baue die infofelder zusammen, die durch az modelle generiert werden
		latest_oem = container.oem_id;
		// The wheel entries are fixed as Benzin at index 0 and Diesel at index 1, so
		// anzahl_modelle[0] and [1] are read as the counts for those two entries.
		anzahl_modelle = DBHelp.getAnzahlModelle(latest_oem);
		
		// With a count of 0, that fuel gets a message and allowForward refuses it. For example,
		// counts {0, 12} let only Diesel continue.
		if(anzahl_modelle[0] == 0){
			info[0] = context.getString(R.string.findek_message_benzin);
		} else { 
			info[0]= "";
		}
		
		if(anzahl_modelle[1] == 0){
			info[1] = context.getString(R.string.findek_message_diesel);
		} else {
			info[1] = "";
		}

		String[] items = { context.getString(R.string.benzin), context.getString(R.string.diesel) };
		return items;
	}
	@Override
	boolean isSetOK() {
		// anzahl_modelle is null only before the first load. After that, the list is rebuilt only
		// when the manufacturer changes.
		return anzahl_modelle != null && container.oem_id == latest_oem;
	}

	@Override
	public void insertYourValue() {
		// Stores 1 for the first entry and 2 for the second. Modell uses this value to query
		// models, and ManScreen uses the same coding.
		if(myPos == 0)
			container.kraftstoffart = 1;
		else
			container.kraftstoffart = 2;
	}

	@Override
	String[] fillInfos() {
		return info;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean allowForward() {
		return anzahl_modelle[myPos] > 0 ;
	}
	
}
