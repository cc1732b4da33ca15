package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdatia.commons.R;

public class Drehmoment extends UnitBase{
	public static final int TYP_NM=10;
	public static final int TYP_LBFT=11;

	/**
	 * 1 Nm is 0.7375621 lbf·ft. For example, 200 Nm gives 147.5, displayed as "148".
	 */
	static final double nmhTolbfft=0.7375621;
	int typ_drehmoment=TYP_NM;

	final String bezeichnung;
	final String einheit_nm;
	final String einheit_lbft;

	public Drehmoment(Context context) {
		super("pref_Drehmoment");
		bezeichnung=context.getString(R.string.unit_Drehmoment_Bezeichnung);
		einheit_nm=context.getString(R.string.unit_Drehmoment_Einheit_nm);
		einheit_lbft=context.getString(R.string.unit_Drehmoment_Einheit_lbfft);
	}

	@Override
	void init(SharedPreferences prefs) {
		// With no stored preference, setTypNM writes TYP_NM through editPrefs. Otherwise the
		// stored value is read.
		if (!prefs.contains(prefKey))
			setTypNM();
		else
			typ_drehmoment=prefs.getInt(prefKey, TYP_NM);
	}


	@Override
	int didUnitChange(int newUnitID) {
		if (typ_drehmoment==newUnitID)
			return 0;
		else{
			typ_drehmoment=newUnitID;
			return 1;
		}
	}

	public void iterate(){
		// Any type other than TYP_NM switches back to Nm.
		if (typ_drehmoment==TYP_NM)
			setTypLBFT();
		else
			setTypNM();
	}

	public int getTyp(){return typ_drehmoment;}
	public void setTypNM(){editPrefs(TYP_NM);}
	public void setTypLBFT(){editPrefs(TYP_LBFT);}

	public String getBezeichnung(){return bezeichnung;}

	public String getEinheit(){return typ_drehmoment==TYP_NM?einheit_nm:einheit_lbft;}

	/**
	 * Input is always in Nm.
	 */
	public String getWert(float wert){
		if (typ_drehmoment==TYP_NM)
			return Integer.toString(Math.round(wert));
		else
			return Integer.toString((int)Math.round(nmToLbfft(wert)));
	}


	/**
	 * Gerundeter Wert in der gewählten Einheit, um den Wert bedienbarer zu machen.
	 * Verfälscht den Rückgabewert!
	 * @param wert Basiswert (in Nm)
	 * @param param Rundungsparameter für UnitConverter.runden
	 * @return gerundeter Wert für die Anzeige
	 */
	public String getWert(float wert, int param){
		if (typ_drehmoment==TYP_NM)
			return Integer.toString((int)UnitConverter.runden(wert, param));
		else
			return Integer.toString((int)UnitConverter.runden((float) nmToLbfft(wert), param));	
	}

	/**
	 * Rundung um 10 in der gewählten Einheit, zurückgerechnet in die Basiseinheit (Nm)
	 * @param wert Eingangswert
	 * @return Basiswert
	 */
	public float wert10erRundung2Basic(float wert){
		// The Nm branch returns the rounded value directly. The lbf·ft branch rounds in lbf·ft and
		// divides back, so the returned Nm value displays as the rounded lbf·ft figure.
		if (typ_drehmoment==TYP_NM)
			return UnitConverter.runden(wert, 10);
		else
			return (float) (UnitConverter.runden((float) nmToLbfft(wert), 10)/nmhTolbfft);
	}

	public static double nmToLbfft(double t){
		return t*nmhTolbfft;
	}
	public static double Lbft2Nm(double t){
		return t/nmhTolbfft;
	}

}
