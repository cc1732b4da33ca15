/*
 * Engine record built from a database row: power in PS, torque, their rpm, displacement and
 * per-gear ratios for automatic and manual gearboxes. The display strings convert PS to kW and
 * then to the user's configured units through DDApp.units(). isDuplicate groups engines with
 * identical figures and keeps, in a lazily created list, those whose gear ratios differ.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu;

import android.content.ContentValues;

import com.valdatia.cardataservice.R;
import com.valdatia.commons.main.system.DDApp;

import java.util.ArrayList;
import java.util.Arrays;

public class MotorObj{
	public final int motor_id;
	public final int ps;
	public final int ps_rpm;
	public final int nm;
	public final int nm_rpm;
	public final int hubraum;
	
	float[] automatik;
	float[] manuell;

	ArrayList<MotorObj> doubles;

	public MotorObj(ContentValues cv) {
		// getAsInteger returns null for a missing or non-numeric column, so unboxing throws. ID,
		// AutGang, ManGang, Ps, PsRpm, Nm, NmRpm and Hubraum must all be present.
		motor_id = cv.getAsInteger("ID");

		// The gear count decides which columns are read: AutGang 6 reads A1 to A6. A count of 0 or
		// less leaves the array null.
		int auto_gang = cv.getAsInteger("AutGang");
		if (auto_gang > 0) {
			automatik = new float[auto_gang];
			for (int i = 0; i < auto_gang; i++) {
				automatik[i] = cv.getAsFloat("A" + Integer.toString(i + 1));
			}
		} else
			automatik = null;
		int man_gang = cv.getAsInteger("ManGang");
		if (man_gang > 0) {
			manuell = new float[man_gang];
			for (int i = 0; i < man_gang; i++) {
				manuell[i] = cv.getAsFloat("M" + Integer.toString(i + 1));
			}
		} else
			manuell = null;

		ps = cv.getAsInteger("Ps");
		ps_rpm = cv.getAsInteger("PsRpm");
		nm = cv.getAsInteger("Nm");
		nm_rpm = cv.getAsInteger("NmRpm");
		hubraum = cv.getAsInteger("Hubraum");
	}

	public String getPSString() {
		// Converts PS to kW; for example, 136 PS gives about 100.03 kW.
		float x = (float) (ps / 1.359622);
		return DDApp.units().leistung.getWert(x) + " " + DDApp.units().leistung.getEinheit() + " - " + hubraum
				+ " ccm";
	}

	public String getInfoString() {
		final String bei = DDApp.getContext().getString(R.string.findek_wort_bei);
		float x = (float) (ps / 1.359622);
		StringBuilder tmp = new StringBuilder();
		tmp.append(DDApp.units().drehmo.getWert(nm) + " " + DDApp.units().drehmo.getEinheit() + " " + bei + " " + nm_rpm + " "
				+ DDApp.units().drehzahl.getEinheit() + ", ");
		tmp.append(DDApp.units().leistung.getWert(x) + " " + DDApp.units().leistung.getEinheit() + " " + bei + " " + ps_rpm + " "
				+ DDApp.units().drehzahl.getEinheit());
		return tmp.toString();
	}

	/**
	 * Returns true when all five figures match, ignoring motor_id. The other engine is added to
	 * this engine's list unless its gear ratios match too. getDublicates stays null until the
	 * first match.
	 */
	public boolean isDuplicate(MotorObj mo) {
		if (mo.ps == ps && mo.ps_rpm == ps_rpm && mo.nm == nm && mo.nm_rpm == nm_rpm && mo.hubraum == hubraum) {
			if (doubles == null)
				doubles = new ArrayList<MotorObj>();
			
			if(!isAbsoluteDuplicate(mo))
				doubles.add(mo);
			return true;
		}
		return false;
	}
	
	/**
	 * Ratios match when both arrays are equal element by element, or both are null; a null array
	 * never matches a non-null one.
	 */
	private boolean isAbsoluteDuplicate(MotorObj mo){
		float[] man = mo.getManuell();
		boolean b1 = false;
		if(man != null && manuell != null)
			b1 = Arrays.equals(man, manuell);
		else
			if(man==null && manuell == null)
				b1 = true;
		float[] auto = mo.getAuto();
		boolean b2 = false;
		if(auto != null && automatik != null)
			b2 = Arrays.equals(auto, automatik);
		else
			if(auto==null && automatik ==null)
				b2 = true;
		
		if(b1 && b2)
			return true;
		
		return false;
	}

	public float[] getAuto() {
		return automatik;
	}

	public float[] getManuell() {
		return manuell;
	}
	
	public ArrayList<MotorObj> getDublicates(){
		return doubles;
	}
}
