/*
 * Formats heights given in meters as whole meters or whole feet, with the choice kept under the
 * preference key "pref_Strecke".
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdatia.commons.R;

public class Hoehe extends UnitBase{

	private static final int TYP_FT=9;
	private static final int TYP_M=8;

	private int typ_hoehe=TYP_M;
	final String bezeichnung;
	final String einheit_hoehe_meter;
	final String einheit_hoehe_engl;

	public Hoehe(Context context) {
		super("pref_Strecke");
		bezeichnung=context.getString(R.string.unit_Hoehe_Bezeichnung);
		einheit_hoehe_meter=context.getString(R.string.unit_Hoehe_Einheit_mNN);
		einheit_hoehe_engl=context.getString(R.string.unit_Hoehe_Einheit_alt);
	}

	
	@Override
	void init(SharedPreferences prefs) {
		// Reads the stored type with TYP_M as the fallback and writes nothing back when the key is
		// absent.
		typ_hoehe=prefs.getInt(prefKey, TYP_M);
	}


	@Override
	int didUnitChange(int newUnitID) {
		if (typ_hoehe==newUnitID)
			return 0;
		else{
			typ_hoehe=newUnitID;
			return 1;
		}
	}


	public String getBezeichnung(){return bezeichnung;}

	public void iterate(){
		if (typ_hoehe==TYP_M)
			setTypFT();
		else
			setTypM();
	}

	public void setTypM(){editPrefs(TYP_M);}
	public void setTypFT(){editPrefs(TYP_FT);}

	
	public String getEinheit(){return typ_hoehe==TYP_M?einheit_hoehe_meter:einheit_hoehe_engl;}

	public String getWert(float wert){
		// Feet use 3.28084 per meter, so 100 m gives 328.084, rounded to 328; Math.round on the
		// double returns long, hence the int cast.
		return typ_hoehe==TYP_M?Integer.toString(Math.round(wert)):Integer.toString((int)Math.round(wert*3.28084));
	}
}
