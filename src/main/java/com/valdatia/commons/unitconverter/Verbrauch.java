package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Typography;
import com.valdatia.commons.R;

/**
 * Verbrauchseinheit.
 * 
 */

public class Verbrauch extends UnitBase {

	boolean usgallon;

	//umrechnungen falls nicht in Liter
	public static final double liter2ukgallon = 4.54609;   // value for 1 UK gallon in litre  
	public static final double liter2usgallon = 3.785411784;   // value for 1 US gallon in litre
	/**
	 * Factor for l/100km to mpg: 100 * 4.54609 / 1.609344 ≈ 282.48. Then mpg = factor / l100km,
	 * and the same division converts back, so 8 l/100km ≈ 35.3 mpg UK.
	 */
	public static final double l100kmhTOmpgUK = 282.48039433;
	/**
	 * Same factor with 3.785411784 l per US gallon, so 8 l/100km ≈ 29.4 mpg US.
	 */
	public static final double l100kmhTOmpgUS = 235.21413202240797;

	// Verbrauchstypen
	public static final int TYP_KML = 15;
	public static final int TYP_L100KM = 12;
	public static final int TYP_LH = 13;
	public static final int TYP_MPG = 14;
	private int typ_verbrauch = TYP_L100KM;

//Limits
	final boolean limits;
	
	/**
	 * For km/l and mpg a higher value means less fuel, so these scales run from the maximum down
	 * to 0. The maximum matches the "24+"/"40+" caps in getWertTD and the bar divisors in
	 * getWertPC.
	 */
	public final String[] KML_MINMAX = { "24", "12", "0" };
	public final String[] MPG_MINMAX = { "40", "20", "0" };
	public final String[] LH_MINMAX = { "0", "20", "40" };
	public final String[] LKM_MINMAX = { "0", "20", "40" };
	
	// Texte
	private final String bezeichnung;

	private final String einheit_kml;
	private final String einheit_mpg;
	private final String einheit_lh;
	private final String einheit_l100km;
	private final String einheit_liter;
	private final String einheit_gallon;

	// -----------------------------------------------------------------------------------------------------
	
	public Verbrauch(Context context, boolean limitson) {		
		super("pref_Verbrauch_Benzin");
		bezeichnung = context.getString(R.string.unit_Verbrauch_Bezeichnung);
		einheit_kml = context.getString(R.string.unit_Verbrauch_kmpl);
		einheit_mpg = context.getString(R.string.unit_Verbrauch_mpg);
		einheit_lh = context.getString(R.string.unit_Verbrauch_lph);
		einheit_l100km = context.getString(R.string.unit_Verbrauch_lp100km);
		einheit_liter = context.getString(R.string.unit_Verbrauch_Liter);
		einheit_gallon = context.getString(R.string.unit_Verbrauch_Gallonen_menu);
		limits=limitson;
	}

	@Override
	void init(SharedPreferences prefs){
		//Verbrauchstyp
		if (!prefs.contains(prefKey))	setTypL100KM();
		else					typ_verbrauch = prefs.getInt(prefKey, TYP_L100KM);
		//Gallonentyp
		if (!prefs.contains("pref_gallone")) {
			// A missing gallon preference is stored as 40, the only value this class reads as US
			// gallons. Any other stored value means UK.
			prefs.edit().putInt("pref_gallone", 40).apply();
			usgallon = true;
		}else
			usgallon = prefs.getInt("pref_gallone", 40)==40 ? true : false;
	}
	
	/**
	 * Prüft, ob sich Verbrauchstyp oder Gallonentyp geändert haben.
	 * @param prefs
	 * @return -1: Schlüssel gehört nicht zu dieser Einheit, 0: keine Änderung, 1: Wert wurde geändert.
	 */
	@Override
	int checkPrefs(SharedPreferences prefs, String key) {
		int changed=0;
		if (key.equals(prefKey)){
			// A removed key yields -1, which matches no TYP_ constant.
			int prefValue = prefs.getInt(prefKey, -1);
			if (typ_verbrauch != prefValue) {
	    		typ_verbrauch = prefValue;
				changed=1;
	    	}
		}else if (key.equals("pref_gallone")){
			if(prefs.getInt("pref_gallone", -1)==40){
				if(!usgallon){
					usgallon= true;
					changed=1;
				}
			}else{
				if(usgallon){
					usgallon = false;
					changed=1;	
				}
			}
		}else{
			// Keys of other units return -1 so the caller can tell them apart from "unchanged".
			changed = -1;
		}
		return changed;
	}
	
	@Override
	int didUnitChange(int newUnitID) {
		// This unit always reports -1 here. Its changes arrive only through checkPrefs.
		return -1;
	}
	
	public String getBezeichnung() {
		return bezeichnung;
	}
	
	/**
	 * Lässt die Maßeinheit zyklisch rotieren KML->MPG->LH->L100KM->KML
	 */
	public void iterate() {
		// The cycle runs L100KM -> KML -> MPG -> LH -> L100KM. Any other type value is left as it
		// is.
		switch (typ_verbrauch) {
		case TYP_L100KM:
			setTypKML();
			break;
		case TYP_LH:
			setTypL100KM();
			break;
		case TYP_MPG:
			setTypLH();
			break;
		case TYP_KML:
			setTypMPG();
			break;
		}
	}
	
	/**
	 * Lässt die Maßeinheit zyklisch rotieren L100KM->KML->LH->L100KM.
	 * 
	 * @return true, wenn der L100KM-Modus gesetzt wurde.
	 */
	public boolean iterateEco() {
		boolean typ_L100KM = false;
		// MPG is not part of this cycle. In MPG the switch does nothing and false is returned.
		switch (typ_verbrauch) {
		case TYP_L100KM:
			setTypKML();
			break;
		case TYP_LH:
			typ_L100KM = true;
			setTypL100KM();
			break;
		case TYP_KML:
			setTypLH();
			break;
		}
		return typ_L100KM;
	}

	public void setTypKML() {
		editPrefs(TYP_KML);
	}

	public void setTypMPG() {
		editPrefs(TYP_MPG);
	}

	public void setTypLH() {
		editPrefs(TYP_LH);
	}

	public void setTypL100KM() {
		editPrefs(TYP_L100KM);
	}

	public String getEinheit() {
		switch (typ_verbrauch) {
		case TYP_L100KM:
			return einheit_l100km;
		case TYP_LH:
			return einheit_lh;
		case TYP_MPG:
			return einheit_mpg;
		case TYP_KML:
			return einheit_kml;
		}
		return "error";
	}

	/**
	 * Rundet den Wert auf 1 Nachkommastelle.
	 * 
	 * @param wert_l100km
	 * @param wert_lh
	 */
	public String getWertTD(float wert_l100km, float wert_lh) {
		switch (typ_verbrauch) {
		case TYP_L100KM:
			// With limits the value is capped at 29.5 and the "80+" check is skipped.
			if (limits)
				return Typography.oneDecimalFormat.format(Math.min(29.5, wert_l100km));
			if (wert_l100km >= 80)
				return "80+";
			return Typography.oneDecimalFormat.format(wert_l100km);
		case TYP_LH:
			if (wert_lh >= 80)
				return "80+";
			return Typography.oneDecimalFormat.format(wert_lh);
		case TYP_MPG:
			float mpg;
			//MPG US
			if (usgallon) mpg = (float)(l100kmhTOmpgUS/wert_l100km);
			//MPG UK
			else mpg = (float)(l100kmhTOmpgUK/wert_l100km);
			
			if (mpg>=40)	return "40+";
			return Typography.oneDecimalFormat.format(mpg);
		case TYP_KML:
			// 8 l/100km gives 12.5 km/l. 0 gives infinity, which is shown as "24+".
			float kml = 100f / wert_l100km;
			if (kml>=24)	return "24+";
			return Typography.oneDecimalFormat.format(kml);
		}
		return "error";
	}

	/**
	 * Minimum 0, dann aufsteigend zum Maximum
	 */
	public String[] getMinToMax() {
		switch (typ_verbrauch) {
		case Verbrauch.TYP_LH:
			return LH_MINMAX;
		case Verbrauch.TYP_MPG:
			return MPG_MINMAX;
		case Verbrauch.TYP_KML:
			return KML_MINMAX;
		}
		return LKM_MINMAX;
	}
	
	/**
	 * Füllung des Tanks in Prozent bzw. Balkenlänge 0-1
	 */
	public float getWertPC(float wert_l100km, float wert_lh) {
		//die 40 bzw 24 bezieht sich auf den Maximalwert des Bereichs für die Balkenlänge
		float t;
		switch (typ_verbrauch) {
		case TYP_L100KM:
			// 20 l/100km fills half the bar.
			t=(wert_l100km / 40f);
			break;
		case TYP_LH:
			t=(wert_lh / 40f);
			break;
		case TYP_MPG:
			//bei MPG ist der Balken umgekehrt: hoher MPG-Wert => kurzer Balken, max = 40
			if (wert_l100km == 0) return 0;
			if (wert_l100km == Float.POSITIVE_INFINITY) return 1;
			//MPG US
			if (usgallon) t=(float)(1.0-l100kmhTOmpgUS/wert_l100km/40.0);
			//MPG UK
			else t=(float)(1.0-l100kmhTOmpgUK/wert_l100km/40.0);
			break;
		case TYP_KML:
			if (wert_l100km == 0) return 0;
			if (wert_l100km == Float.POSITIVE_INFINITY) return 1;
			//bei Balken ist max = 24
			t=1-(100/wert_l100km)/24f;
			break;
		default:
			return 0f;
		}
		//auf den Bereich 0..1 begrenzen
		return Math.max(0f, Math.min(1f, t));
	}
	
	/**
	 * Wert für Profile aufbereiten.
	 * 
	 * @param l100km
	 * @param speed <7, dann "unendlich"
	 */
	public String getProfileWert(float l100km, float speed) {
		// Below 7 km/h the per-distance value grows without bound, so infinity is shown.
		if (speed<7) 				return "\u221E";
		if (limits) 				return Typography.oneDecimalFormat.format(Math.min(29.5, l100km));	
		// Values of 100 and up use Typography.integerFormat instead of oneDecimalFormat.
		if (l100km >= 100)		return Typography.integerFormat.format(l100km);
		else 						return Typography.oneDecimalFormat.format(l100km);
	}

	public String getVolumenEinheit() {
		if (typ_verbrauch == TYP_MPG)	return einheit_gallon;
		return einheit_liter;
	}

	/**
	 * Rechnet entsprechend zur aktuellen Einheit um.
	 *
	 * @param liter
	 */
	public String getVolumenWert(float liter) {
		// 10 l = 2.64 US gallons or 2.20 UK gallons.
		if (typ_verbrauch == TYP_MPG){
			if(usgallon) return Typography.twoDecimalFormat.format(liter/liter2usgallon);
			else	return Typography.twoDecimalFormat.format(liter/liter2ukgallon);
		}
		return Typography.twoDecimalFormat.format(liter);
	}

	/**
	 * 
	 * @param wert_lh in liter/h
	 * @param kmh in km/h
	 */
	public String getWertEco(double wert_lh, double kmh) {
		double temp;
		switch (typ_verbrauch) {
		case TYP_L100KM:
			if (kmh < 7)			return "\u221E";
			// 4 l/h at 50 km/h gives 8 l/100km.
			temp=wert_lh/kmh*100.0;
			break;
		case TYP_LH:
			temp=wert_lh;
			break;
		case TYP_MPG:
			if (wert_lh == 0)		return "\u221E";
			// Equals factor / (l/100km): 4 l/h at 50 km/h is 8 l/100km, giving ≈ 29.4 mpg US.
			if (usgallon) temp=(float)(l100kmhTOmpgUS*kmh/(wert_lh*100f));
			else temp=(float)(l100kmhTOmpgUK*kmh/(wert_lh*100f));
			break;
		case TYP_KML:
			if (wert_lh == 0)		return "\u221E";
			temp=kmh/wert_lh;
			break;
		default: return "-";
		}
		
		// Results of 999.5 and up, including infinity, show as the infinity sign.
		if 		(temp >= 999.5)		return "\u221E";
		else if (temp >= 100)		return Typography.integerFormat.format(temp);
		else 						return Typography.oneDecimalFormat.format(temp);
	}

	public int getTyp() {
		return typ_verbrauch;
	}

	/**
	 * Ungerundeter Wert in der aktuellen Einheit.
	 * @param wert_lph in liter/h
	 * @param kmh in km/h
	 */
	public double getWertPure(double wert_lph, double kmh) {
		switch (typ_verbrauch) {
		case TYP_L100KM: 
			// Only exactly 0 km/h gives infinity here, with no 7 km/h threshold.
			if (kmh == 0)	return Double.POSITIVE_INFINITY;
			return wert_lph / kmh * 100.0;
		case TYP_LH:
			return wert_lph;
		case TYP_MPG: 
			if (wert_lph == 0) return Double.POSITIVE_INFINITY;
			if (usgallon) return (float)(l100kmhTOmpgUS*kmh/(wert_lph*100f));
			return (float)(l100kmhTOmpgUK*kmh/(wert_lph*100f));
		case TYP_KML: 
			if (wert_lph == 0) return Double.POSITIVE_INFINITY; 
			return kmh/wert_lph;
		}
		// An unknown type returns 0.
		return 0;
	}
	
	public boolean isUSgallon() {
		return usgallon;
	}

	public boolean isLiter()	{
		return typ_verbrauch!=Verbrauch.TYP_MPG;
	}

	public double l100km_to_mpg(double l100km) {
		if(usgallon) return l100kmhTOmpgUS / l100km;
		else return l100kmhTOmpgUK / l100km;
	}

	/**
	 * Berechnet den L100km-Wert und prüft, ob beide Parameter >= 0 sind.
	 *
	 * @param lph
	 * @param kmh
	 * @return -1 falls ein Parameter ungueltig ist, sonst l100km
	 */
	public double getWertInL100KM_2(double lph, double kmh){
		// -1 cannot be mistaken for a result, because valid results are >= 0 or infinity.
		if(lph<0||kmh<0) return -1;
		if(kmh==0) return Double.POSITIVE_INFINITY;
		return lph/kmh*100;
	}

	public double getWertInL100KM(double strecke_meter, double liter){
		// Liter is checked first, so 0 l over 0 m gives 0 rather than NaN. 5 l over 62500 m gives
		// 8 l/100km.
		if (liter==0)				return 0;
		if (strecke_meter == 0)		return Double.POSITIVE_INFINITY;
		return (liter * 100000) / strecke_meter;
	}

	public double getWertInLH(double liter, double sekunden){
		// 0.5 l in 900 s gives 2 l/h.
		if (liter==0)				return 0;
		if (sekunden == 0)		return Double.POSITIVE_INFINITY;
		return (liter * 3600) / sekunden;
	}

	/**
	 * MPG-Wert je nach Preference 'gallone' in US- oder UK-Gallonen.
	 *
	 * @param strecke_meter
	 * @param liter
	 */
	public double getWertInMPG(double strecke_meter, double liter){
		// Distance is checked first, so 0 m with 0 l gives 0. 100000 m on 8 l gives 29.4 mpg US.
		if (strecke_meter==0)			return 0;
		if (liter == 0)				return Double.POSITIVE_INFINITY;
		if (usgallon) 				return (l100kmhTOmpgUS*strecke_meter/(liter*100000.0));
		else						return (l100kmhTOmpgUK*strecke_meter/(liter*100000.0));
	}

	public double getWertInKML(double strecke_meter, double liter){
		if (strecke_meter==0)		return 0;
		if (liter == 0) 			return Double.POSITIVE_INFINITY;
		// 100000 m on 8 l gives 12.5 km/l.
		return (strecke_meter) / (liter * 1000.0);
	}
}
