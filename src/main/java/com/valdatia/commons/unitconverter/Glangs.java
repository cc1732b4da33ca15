/*
 * Formats acceleration values given in m/s² as either m/s² or G, with separate labels for the
 * general, accelerating and braking case and unit words for speech. The choice is stored under
 * "pref_Laengsbeschleunigung". iterate and the setters go through editPrefs, while the field
 * itself changes only in init or didUnitChange.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Typography;
import com.valdatia.commons.R;

public class Glangs extends UnitBase{
	private static final int TYP_MS2 = 3;
	private static final int TYP_G = 4;
	private int typ_gl=TYP_G;
	private final String bezeichnung_allg;
	private final String bezeichnung_dec;
	private final String bezeichnung_acc;
	private final String speech_g;
	private final String speech_ms2;

	public Glangs(Context context) {
		super("pref_Laengsbeschleunigung");
		
		bezeichnung_allg = context.getString(R.string.unit_Glangs_Bezeichnung);
		bezeichnung_dec = context.getString(R.string.unit_Glangs_Bezeichnung_brems);
		bezeichnung_acc = context.getString(R.string.unit_Glangs_Bezeichnung_beschl);
		speech_g = context.getString(R.string.unit_Glangs_Einheit_speech_g);
		speech_ms2 = context.getString(R.string.unit_Glangs_Einheit_speech_ms2);
	}

	@Override
	void init(SharedPreferences prefs) {
		// With no stored value the preference is written as m/s²; until init runs, typ_gl holds
		// TYP_G.
		if (!prefs.contains(prefKey))
			setTypMS2();
		else
			typ_gl=prefs.getInt(prefKey, TYP_MS2);
	}
	
	@Override
	int didUnitChange(int newUnitID) {
		if (typ_gl==newUnitID)
			return 0;
		else{
			typ_gl=newUnitID;
			return 1;
		}
	
	}
	
	public void iterate() {
		if (typ_gl==TYP_MS2)
			setTypG();
		else
			setTypMS2();
	}

	public void setTypMS2(){editPrefs(TYP_MS2);}
	public void setTypG(){editPrefs(TYP_G);}

	public String getBezeichnung_allg(){return bezeichnung_allg;}
	public String getBezeichnung_acc(){return bezeichnung_acc;}
	public String getBezeichnung_dec(){return bezeichnung_dec;}	
	
	public String getEinheit4Speech() {
		return typ_gl==TYP_MS2?speech_ms2:speech_g;
	}

	public String getEinheitUndZeichen(){return typ_gl==TYP_MS2?"m/s²↕":"G ↕";}	
	public String getEinheit(){return typ_gl==TYP_MS2?"m/s²":"G";}
	public boolean isG(){return typ_gl==TYP_G;}


	/**
	 * Math.abs drops the sign, so positive and negative inputs print alike. m/s² keeps one
	 * decimal, so 4.26 becomes 42.6, then 43, then 4.3. G divides by standard gravity 9.80665
	 * before UnitConverter.genauRundenKlein with step 0.05.
	 */
	public String getWert(float wert){
		if (typ_gl==TYP_MS2)
			return Typography.oneDecimalFormat.format(Math.round(Math.abs(wert)*10F)/10F);
		else{
			float temp = Math.abs(wert/9.80665F);
			return Typography.twoDecimalFormat.format(UnitConverter.genauRundenKlein(temp,.05F));
		}
	}

	/**
	 * Fills the caller's five-element array with axis labels in place and returns the full-scale
	 * value in m/s² for both units: 12 for m/s², and 1.2 × 9.80665 ≈ 11.768 for G, so the labels
	 * from 0 to 1.2 G map onto the same base scale.
	 */
	public float getSkala(String[] wantedLabels) {
		if (wantedLabels.length!=5)
			throw new IllegalArgumentException("array ungleich 5");
		
		if (typ_gl==TYP_MS2){
			wantedLabels[0]="0";
			wantedLabels[1]="3";
			wantedLabels[2]="6";
			wantedLabels[3]="9";
			wantedLabels[4]="12";
			return 12F;
		}
		else{
			wantedLabels[0]="0";
			wantedLabels[1]="0.3";
			wantedLabels[2]="0.6";
			wantedLabels[3]="0.9";
			wantedLabels[4]="1.2";
			return 1.2F*9.80665F;
		}
	}
}
