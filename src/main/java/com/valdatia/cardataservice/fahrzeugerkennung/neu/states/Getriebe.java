/*
 * Final stage: offers the gearboxes of the chosen motor and of its duplicates as wheel entries.
 * fillWheelAdapter builds liste with all manual gearboxes first and then all automatic ones, drops
 * any whose ratios equal an earlier one of the same kind, and labels each entry with its gear
 * count. insertYourValue stores the selected GangObj in the container. The stage is active only
 * when the chosen motor itself has a manual or an automatic gearbox.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.states;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.R;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.MotorObj;

import java.util.ArrayList;
import java.util.Arrays;

public class Getriebe extends FinDekStage {

	MotorObj lastMo;
	ArrayList<GangObj> liste;

	public Getriebe(Activity context, WheelView wv, TextView infotv, Erkennung.FzInfoContainer container){
		super(context,wv,infotv,container);
	}

	@Override
	boolean isSetOK() {
		// Compares by reference, so the list is rebuilt whenever container.motor is a different
		// object, even one with equal contents.
		return lastMo == container.motor;
	}

	@Override
	public boolean allowForward() {
		return true;
	}

	@Override
	String[] fillWheelAdapter() {
		lastMo = container.motor;

		if(liste == null)
			liste = new ArrayList<GangObj>();
		else
			liste.clear();

		ArrayList<GangObj> manListe = new ArrayList<GangObj>();
		ArrayList<GangObj> autListe = new ArrayList<GangObj>();

		// zuerst die Getriebe des gewaehlten Motors
		if(container.motor.getManuell()!=null)
			manListe.add(new GangObj(false, container.motor.getManuell(), container.motor.motor_id));
		if(container.motor.getAuto()!=null)
			autListe.add(new GangObj(true, container.motor.getAuto(), container.motor.motor_id));

		// jetzt die dubblikaten rein
		ArrayList<MotorObj> dubs = container.motor.getDublicates();
		if(dubs != null){
			// alle dublikate hetzen
			for(MotorObj mo : dubs){

				// manuellzum 'dublikat ueberpruefen'
				if(mo.getManuell() != null){
					GangObj g = new GangObj(false, mo.getManuell(), mo.motor_id) ;
					boolean duplicate = false;
					for(GangObj g1 : manListe){
						// For example, two duplicates with equal manual ratio arrays produce only
						// one manual entry, and the one seen first wins.
						if(g1.isDuplicate(g)){
							duplicate = true;
							break;
						}
					}
					if(!duplicate)
						manListe.add(g);
				}

				// nochmal fuer die automatik
				if(mo.getAuto() != null){
					GangObj g = new GangObj(true, mo.getAuto(), mo.motor_id) ;
					boolean duplicate = false;
					for(GangObj g1 : autListe){
						if(g1.isDuplicate(g)){
							duplicate = true;
							break;
						}
					}
					if(!duplicate)
						autListe.add(g);
				}
			}// for dubs
		}// dubs !=null


		// jetzt audf liste adden
		for(GangObj g1 : manListe)
			liste.add(g1);

		for(GangObj g1 : autListe)
			liste.add(g1);

		
		// und ein adapter audhauen
		String[] items = new String[liste.size()];
		for(int i=0; i< liste.size(); i++){

			GangObj go = liste.get(i);

			// For example, a manual GangObj with six ratios becomes "6 " followed by the
			// gang_Manuell string.
			items[i] =
					Integer.toString(go.gang.length) + " " +
							(go.auto ? context.getString(R.string.gang_Automatik) : context.getString(R.string.gang_Manuell));
		}
		return items;
	}

	@Override
	public void insertYourValue() {
		// myPos indexes liste, because the labels were built from it in the same order.
		container.gang = liste.get(myPos);
	}




	@Override
	String[] fillInfos() {
		return null;
	}

	@Override
	public boolean isActive() {
		return container.motor.getManuell() != null || container.motor.getAuto() != null;
	}

	public class GangObj{
		public final boolean auto;
		public final float[] gang;
		public final int motorid;

		public GangObj(boolean auto, float[] gang, int motorid){
			this.auto = auto;
			this.gang = gang;
			this.motorid = motorid;
		}

		/**
		 * motorid is not compared, so the same ratios from different motors count as one gearbox.
		 * Manual and automatic gearboxes never match each other.
		 */
		public boolean isDuplicate(GangObj go){
			if(go.auto != this.auto)
				return false;

			return Arrays.equals(go.gang, this.gang);
		}
	}
}
