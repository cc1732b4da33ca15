/*
 * Converts pressures given in bar into the unit the user picked, bar or psi, and formats them. The
 * choice is stored under "pref_druck" through UnitBase, loaded by init and updated by
 * didUnitChange.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Typography;
import com.valdatia.commons.R;

public class Druck extends UnitBase{
	
	public static final int TYP_BAR=44;
	public static final int TYP_PSI=45;
	
	private int typ_druck=TYP_BAR;
	private final String bezeichnung;
	

	public Druck(Context context) {
		super("pref_druck");
		
		bezeichnung = context.getString(R.string.unit_druck_Bezeichnung);	
	}

	@Override
	void init(SharedPreferences prefs) {
		if (!prefs.contains(prefKey))
			setTypBar();
		else
			typ_druck=prefs.getInt(prefKey, TYP_BAR);
	}
	

	@Override
	int didUnitChange(int newUnitID) {
		if (typ_druck==newUnitID)
			return 0;
		else{
			typ_druck=newUnitID;
			return 1;
		}
	}


	public int getSelectedType() {
		return typ_druck;
	}
	
	public void iterate() {
		if (typ_druck==TYP_BAR)
			setTypPsi();
		else
			setTypBar();
	}

	
	public void setTypBar(){editPrefs(TYP_BAR);}
	public void setTypPsi(){editPrefs(TYP_PSI);}
	
	public String getBezeichnung(){return bezeichnung;}
	
	public String getEinheit(){ return typ_druck==TYP_BAR?"bar":"psi";}

	public String getWert(float wert){
		// Input is always in bar. Both units are formatted with Typography.integerFormat.
		return typ_druck==TYP_BAR?Typography.integerFormat.format(wert):Typography.integerFormat.format(bar2psi(wert));
	}
	
	/**
	 * One bar is 14.503774 psi, so 2.5 bar gives about 36.26 psi before formatting.
	 */
	public float bar2psi(float f){
		return 14.503774F*f;
	}
	public float psi2bar(float f){
		return f/14.503774F;
	}

}
