/*
 * Holds the one CDTyp shown by a CoreDrive view and keeps the data service's orders in line with
 * it. setDatenTyp cancels every order, then orders the direct values the new type asks for with
 * this object as listener. onNewDirektWert then feeds each incoming packet to that type.
 * iterateTyp steps through CDListe.avail_solo in a loop, and close cancels the orders again.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.main.CDSWerteListener;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.zeiger.coredrive.typen.CDTyp;
import com.valdatia.zeiger.zifferblatt.DatenTyp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Logik für eine CoreDrive-Ansicht
 */
public final class CDDatenLogik implements CDSWerteListener{

	CDTyp selected =null;
	DatenTypChangedListener listener;	
	CDListe liste = null; 

	public CDDatenLogik( Context context ,CDListe liste) {
		this.liste=liste;
	}

	//wird aufgerufen, wenn ein neuer wert kommt
	@Override
	public void onNewDirektWert(final BtWertepaket par) {
		selected.setWert(selected.extractWert(par));
	}
	@Override
	public void onNewBTPaket(final BtWertepaket par) {}

	public ArrayList<CDTyp>getListe(){
		return liste.avail_solo;
	}

	public interface DatenTypChangedListener{
		void newDatenTyp(DatenTyp typ);
	}
	public void setListener( DatenTypChangedListener listener){
		this.listener=listener;
	}

	public void setDatenTyp(CDTyp typ) {
		// The same instance skips reset and re-ordering; the listener below is still told.
		if(selected != typ){ //anderer typ
			typ.reset();
			typ.setPCMittelung(5);
			DDApp.getCDS().abbestellen_alles();


			selected = typ;
			Set<Integer> sync = new HashSet<Integer>();
			Set<Integer> dir = new HashSet<Integer>();
			selected.addToBestellung(sync, dir);

			// Only the dir set is sent, copied into an int array; when no direct values were
			// collected, no order is placed.
			if(dir.size()>0){
				int[] arr = new int[dir.size()];
				int i=0;
				for(int val : dir){
					arr[i++] = val;
				}
				DDApp.getCDS().bestellung(this,null,arr,true);
			}
		}
		if(listener!=null){
			listener.newDatenTyp(selected); //callback		
		}
	}

	public void iterateTyp(){		
		// indexOf gives -1 when selected is null or not in the list, so the step lands on index 0;
		// past the last index it wraps to 0.
		int idx = liste.avail_solo.indexOf(selected);
		if(++idx>=liste.avail_solo.size())idx=0;
		setDatenTyp(liste.avail_solo.get(idx));
	}

	public CDTyp getSelectedDatenTyp(){
		return selected;
	}	

	public void close() {
		DDApp.getCDS().abbestellen_alles();
	}

	public void reset() {
		selected.resetAll();
	}
}
