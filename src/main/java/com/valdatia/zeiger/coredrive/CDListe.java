/*
 * Builds the catalogue of value types offered for a car: each of sixteen types is constructed with
 * the CarObject and kept only if it reports itself available. Every available type goes into
 * avail_multi. Those whose getSkalaZahlen is non-null also go into avail_solo, and both lists keep
 * the order of the calls below. getSoloTyp and getMultiTyp find a type by its ID in the matching
 * list.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.zeiger.coredrive.typen.CDTyp;
import com.valdatia.zeiger.coredrive.typen.CLV;
import com.valdatia.zeiger.coredrive.typen.Cooltemp;
import com.valdatia.zeiger.coredrive.typen.Drehmoment;
import com.valdatia.zeiger.coredrive.typen.Drehzahl;
import com.valdatia.zeiger.coredrive.typen.Geschwindigkeit;
import com.valdatia.zeiger.coredrive.typen.IntakeTemp;
import com.valdatia.zeiger.coredrive.typen.KatTemp;
import com.valdatia.zeiger.coredrive.typen.Kraftstoffdruck;
import com.valdatia.zeiger.coredrive.typen.Lambda;
import com.valdatia.zeiger.coredrive.typen.Leistung;
import com.valdatia.zeiger.coredrive.typen.Luftdruck;
import com.valdatia.zeiger.coredrive.typen.Map;
import com.valdatia.zeiger.coredrive.typen.MassAirFlow;
import com.valdatia.zeiger.coredrive.typen.Oiltemp;
import com.valdatia.zeiger.coredrive.typen.Spannung;
import com.valdatia.zeiger.coredrive.typen.ZundWinkel;

import java.util.ArrayList;

public class CDListe {

	/**
	 * Subset of avail_multi holding only types with scale numbers; CDDatenLogik cycles through
	 * this list.
	 */
	public final ArrayList<CDTyp> avail_solo = new ArrayList<CDTyp>();
	public final ArrayList<CDTyp> avail_multi = new ArrayList<CDTyp>();

	public CDListe(Context context,CarObject cob){

		addTypeIfAvail(new Cooltemp(context ,cob));
		addTypeIfAvail(new Oiltemp(context ,cob));
		addTypeIfAvail(new IntakeTemp(context ,cob));
		addTypeIfAvail(new KatTemp(context, cob));  
		addTypeIfAvail(new Map(context, cob)); 
		addTypeIfAvail(new Kraftstoffdruck(context, cob)); 
		addTypeIfAvail(new MassAirFlow(context, cob)); 
		addTypeIfAvail(new CLV(context, cob)); 

		addTypeIfAvail(new Drehzahl(context, cob));	
		addTypeIfAvail(new Geschwindigkeit(context, cob)); 

		addTypeIfAvail(new Lambda(context, cob)); 
		addTypeIfAvail(new ZundWinkel(context, cob)); 
		addTypeIfAvail(new Spannung(context, cob)); 
		addTypeIfAvail(new Luftdruck(context, cob)); 

		addTypeIfAvail(new Leistung(context, cob)); 
		// Drehmoment returns null scale numbers, so it ends up only in avail_multi.
		addTypeIfAvail(new Drehmoment(context, cob));
	}

	// Typen ohne Skalenzahlen sind nur in der Multi-Ansicht verfuegbar
	private void addTypeIfAvail(CDTyp typ){
		if(typ.isAvailable()){
			// getSkalaZahlen is read once, with the unit setting current at construction; for
			// unit-dependent types only whether the result is non-null matters here.
			if(typ.getSkalaZahlen()!=null)avail_solo.add(typ);
			avail_multi.add(typ);
		}
	}

	public CDTyp getSoloTyp(int id){
		// Linear search; the first matching ID wins and null comes back if none matches, also for
		// types that exist only in avail_multi.
		for(CDTyp typ : avail_solo){
			if(typ.getID()==id)return typ;
		}
		return null;
	}
	public CDTyp getMultiTyp(int id){
		for(CDTyp typ : avail_multi){
			if(typ.getID()==id)return typ;
		}
		return null;
	}
}
