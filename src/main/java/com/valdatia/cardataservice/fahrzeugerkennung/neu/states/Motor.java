/*
 * Offers the engines of the chosen model as one wheel stage. fillWheelAdapter loads and
 * de-duplicates the model's engine rows and yields their power labels, fillInfos yields info
 * strings by the same index, and insertYourValue stores the selected engine in the shared
 * container.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.states;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.MotorObj;
import com.valdatia.commons.database.DBHelp;

import java.util.ArrayList;

public class Motor extends FinDekStage{

	ArrayList<MotorObj> motorenOb;
	
	/**
	 * Model id the list was last built for, -1 before any fill; a later model change makes isSetOK
	 * false until the list is rebuilt.
	 */
	int latest=-1;
	
	
	public Motor(Activity context, WheelView wv, TextView infotv, Erkennung.FzInfoContainer container) {
		super(context,wv,infotv,container);	
	}

	/**
	 * ist fertig, wenn das latest=modell_id==activeModell
	 */
	@Override
	boolean isSetOK() {
		return (container.modell_id==latest);
	}

	@Override
	String[] fillWheelAdapter() {
		latest=container.modell_id;
		
		ArrayList<ContentValues> motorenCV = DBHelp.getMotorenListe(latest);
		motorenOb = new ArrayList<MotorObj>();
		
		// doppelte eintrage weghauen
		for(int i=0,e=motorenCV.size();i<e;i++){
			MotorObj mo = new MotorObj(motorenCV.get(i));
			boolean dupl = false;
			for(MotorObj m:motorenOb){
				if(m.isDuplicate(mo)){
					dupl=true;
					break;
				}					
			}
			if(!dupl)motorenOb.add(mo);
		}
		
		motorenCV.clear();
		
		String[]motoren = new String[motorenOb.size()];
		for(int i=0,e=motoren.length;i<e;i++){
			MotorObj mo = motorenOb.get(i);
			motoren[i]= mo.getPSString();
		}

		return motoren;
	}

	@Override
	public void insertYourValue() {
		// myPos indexes motorenOb, whose order the labels and infos share, so the list must be
		// filled first.
		container.motor= motorenOb.get(myPos);			
		container.bastelName();		
	}

	@Override
	String[] fillInfos() {
		String[] infos= new String[motorenOb.size()];
		
		for(int i=0,e=infos.length;i<e;i++){
			MotorObj mo = motorenOb.get(i);
			infos[i]=mo.getInfoString();
		}

		return infos;
	}

	@Override
	public boolean isActive() {
		return container.modell_id>=0;
	}

	@Override
	public boolean allowForward() {
		return true;
	}	
}
