/*
 * Formats acceleration values given in m/s² as m/s² or G, with one label and with unit words for
 * speech. The choice is stored under "pref_Querbeschleunigung", loaded by init and changed through
 * editPrefs and didUnitChange.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Typography;
import com.valdatia.commons.R;

public class Gquer extends UnitBase{
	private static final int TYP_MS2 = 3;
	private static final int TYP_G = 4;
	private int typ_gq=TYP_G;
	private final String bezeichnung;
	private final String speech_g;
	private final String speech_ms2;

	public Gquer(Context context) {
		super("pref_Querbeschleunigung");
		
		bezeichnung = context.getString(R.string.unit_Gquer_Bezeichnung);
		speech_g = context.getString(R.string.unit_Glangs_Einheit_speech_g);
		speech_ms2 = context.getString(R.string.unit_Glangs_Einheit_speech_ms2);
	}
	@Override
	void init(SharedPreferences prefs) {
		// With no stored value the preference is written as G, matching the field's initial value.
		if (!prefs.contains(prefKey))
			setTypG();
		else
			typ_gq=prefs.getInt(prefKey, TYP_G);
	}

	@Override
	int didUnitChange(int newUnitID) {
		if (typ_gq==newUnitID)
			return 0;
		else{
			typ_gq=newUnitID;
			return 1;
		}
	}
	
	public void iterate() {
		if (typ_gq==TYP_MS2)
			setTypG();
		else
			setTypMS2();
	}

	public void setTypMS2(){editPrefs(TYP_MS2);}
	public void setTypG(){editPrefs(TYP_G);}
	public String getBezeichnung(){return bezeichnung;}

	public String getEinheit4Speech() {
		return typ_gq==TYP_MS2?speech_ms2:speech_g;
	}
	public String getEinheitUndZeichen(){return typ_gq==TYP_MS2?"m/s²↔":"G ↔";}	
	public String getEinheit(){return typ_gq==TYP_MS2?"m/s²":"G";}
	public boolean isG(){return typ_gq==TYP_G;}


	/**
	 * Math.abs drops the sign; for G, 19.6133 m/s² divided by 9.80665 gives 2.0 before
	 * UnitConverter.genauRundenKlein with step 0.05.
	 */
	public String getWert(float wert){
		if (typ_gq==TYP_MS2)
			return Typography.oneDecimalFormat.format(Math.round(Math.abs(wert)*10F)/10F);
		else{
			float temp = Math.abs(wert/9.80665F);
			return Typography.twoDecimalFormat.format(UnitConverter.genauRundenKlein(temp,.05F));
		}
	}
}
