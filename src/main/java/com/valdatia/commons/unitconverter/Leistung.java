/*
 * Formats power values given in kW as PS, kW or BHP, for display and for speech, with the choice
 * stored under "pref_Leistung". Setters and iterate go through editPrefs; the field itself is
 * changed only by init or didUnitChange.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdatia.commons.R;

public class Leistung extends UnitBase{
	public static final int TYP_PS=5;
	public static final int TYP_KW=6;
	public static final int TYP_BHP=7;

	static final double kwToBhp=1.34102;
	static final double psToKw=0.735499;
	/**
	 * Public so callers can convert kW to PS themselves; the static method kwToPs of the same name
	 * multiplies by it.
	 */
	public static final double kwToPs=1.359622;


	int typ_leistung=TYP_PS;

	final String bezeichnung;
	final String einheit_ps;
	final String einheit_kw;
	final String einheit_bhp;
	final String einheit_ps_speech;
	final String einheit_kw_speech;
	final String einheit_bhp_speech;

	public Leistung(Context context) {
		super("pref_Leistung");
		bezeichnung=context.getString(R.string.unit_Leistung_Bezeichnung);
		einheit_ps=context.getString(R.string.unit_Leistung_Einheit_ps);
		einheit_kw=context.getString(R.string.unit_Leistung_Einheit_kw);
		einheit_bhp=context.getString(R.string.unit_Leistung_Einheit_bhp);
		einheit_ps_speech = context.getString(R.string.unit_Leistung_speech_ps);
		einheit_kw_speech = context.getString(R.string.unit_Leistung_speech_kw);
		einheit_bhp_speech = context.getString(R.string.unit_Leistung_speech_bhp);
	}


	@Override
	void init(SharedPreferences prefs) {
		if (!prefs.contains(prefKey))
			setTypPS();
		else
			typ_leistung=prefs.getInt(prefKey, TYP_PS);
	}


	@Override
	int didUnitChange(int newUnitID) {
		if (typ_leistung==newUnitID)
			return 0;
		else{
			typ_leistung=newUnitID;
			return 1;
		}
	}

	public int getTyp(){return typ_leistung;}

	public void iterate(){
		// Cycles PS → kW → BHP → PS; any other stored value is left as it is.
		switch (typ_leistung) {
		case TYP_PS:
			setTypKW();
			break;
		case TYP_KW:
			setTypBHP();
			break;
		case TYP_BHP:
			setTypPS();
			break;
		default:
			break;
		}
	}

	public void setTypPS(){editPrefs(TYP_PS);}
	public void setTypKW(){editPrefs(TYP_KW);}
	public void setTypBHP(){editPrefs(TYP_BHP);}

	public String getBezeichnung(){return bezeichnung;}

	public String getEinheit(){
		// An unknown type yields "error" here and in getWert, and an empty string for speech.
		return typ_leistung==TYP_PS?einheit_ps:typ_leistung==TYP_KW?einheit_kw:typ_leistung==TYP_BHP?einheit_bhp:"error";
	}

	
	public String getEinheit4Speech(){
		return typ_leistung==TYP_PS?einheit_ps_speech:typ_leistung==TYP_KW?einheit_kw_speech:typ_leistung==TYP_BHP?einheit_bhp_speech:"";
	}
	
	/**
	 * For example, 100 kW gives 136 PS (from 135.9622), 100 kW, or 134 BHP (from 134.102).
	 */
	public String getWert(float wert){
		return typ_leistung==TYP_PS?Integer.toString((int)Math.round(kwToPs(wert))):typ_leistung==TYP_KW?Integer.toString(Math.round(wert)):
			typ_leistung==TYP_BHP?Integer.toString((int)Math.round(kwToBhp(wert))):"error";
	}

	/**
	 * Gerundeter Wert in der gewählten Einheit, um den Wert bedienbarer zu machen.
	 * Verfälscht den Rückgabewert!
	 * @param wert Basiswert (in kW)
	 * @param param Rundungsparameter für UnitConverter.runden
	 * @return gerundeter Wert für die Anzeige
	 */
	public String getWert(float wert, int param){
		// Converts to the chosen unit first, then rounds with UnitConverter.runden and cuts the
		// result to int.
		return typ_leistung==TYP_PS?Integer.toString((int)UnitConverter.runden((float) kwToPs(wert), param)):typ_leistung==TYP_KW?
				Integer.toString((int)UnitConverter.runden(wert, param)):typ_leistung==TYP_BHP?Integer.toString((int)UnitConverter.runden((float) kwToBhp(wert), param)):"error";	
	}

	
	/**
	 * Rundung um 10 in der gewählten Einheit, zurückgerechnet in die Basiseinheit (kW)
	 * @param wert Eingangswert
	 * @return Basiswert
	 */
	public float wert10erRundung2Basic(float wert){
		// Rounds in the displayed unit, truncates to int and divides by the same factor to get
		// back to kW, so the result is a kW value that shows as a round number. The kW case
		// returns the int of the rounded value, and an unknown type returns 0.
		return typ_leistung==TYP_PS?(float) ((int) UnitConverter.runden((float) kwToPs(wert), 10)/kwToPs):typ_leistung==TYP_KW?
				(int)UnitConverter.runden(wert, 10):typ_leistung==TYP_BHP?(float) ((int) UnitConverter.runden((float) kwToBhp(wert), 10)/kwToBhp):0;
	}

	public static double kwToPs(double kw)	{	return kw*kwToPs;	}
	public static double kwToBhp(double kw)	{	return kw*kwToBhp;	}

}
