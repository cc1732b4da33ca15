/*
 * Creates the unit objects, loads the stored unit choices and passes later changes of those
 * choices to registered listeners. The constructor builds the units, adds those that store a
 * preference to units, registers itself on the default shared preferences and only then calls init
 * on each of them. That order lets defaults written during init come back through
 * onSharedPreferenceChanged. Static rounding helpers and a lookup from unit ID to label complete
 * the class, and destroy unregisters the preference listener.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdatia.commons.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class UnitConverter
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static final int RUNDEN_AUF_100ER = 100;
	public static final int RUNDEN_AUF_10ER = 10;
	public static final int RUNDEN_AUF_20ER = 20;
	public static final int RUNDEN_AUF_50ER = 50;
	public static final int RUNDEN_AUF_5ER = 5;

	protected boolean deutsch = false;



	public UnitConverter(Context ctx, boolean compact)
	{
		
		SharedPreferences SHp = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Only an exact de_DE or bare de locale matches, so other German locales such as de_AT
		// keep the non-German defaults; the static UnitBase flag and this field are both set.
		if (Locale.getDefault().equals(Locale.GERMANY) || Locale.getDefault().equals(Locale.GERMAN))
			UnitBase.deutsch = deutsch = true;

		// erzeuge objekte
		this.zeit = new Zeit();
		this.drehzahl = new RPM(ctx);
		this.gang = new Gang(ctx);
		this.throttle = new Throttle(ctx);
		this.kosten = new Kosten(ctx);
		UnitBase u;
		
		u = this.speed = new Speed(ctx);
		units.add(u);
		u = this.leistung = new Leistung(ctx);
		units.add(u);
		u = this.strecke = new Strecke(ctx);
		units.add(u);
		u = this.hoehe = new Hoehe(ctx);
		units.add(u);
		u = this.g_langs = new Glangs(ctx);
		units.add(u);
		u = this.g_quer = new Gquer(ctx);
		units.add(u);
		u = this.verbrauch = new Verbrauch(ctx, compact);
		units.add(u);
		u = this.co2 = new CO2(ctx);
		units.add(u);
		u = this.temp = new Temperatur(ctx);
		units.add(u);
		u = this.drehmo = new Drehmoment(ctx);
		units.add(u);
		u = this.druck = new Druck(ctx);
		units.add(u);
		
		
		// register for changes
		SHp.registerOnSharedPreferenceChangeListener(this);
		
		// init all
		for(UnitBase b:units)
		{
			b.init(SHp);
		}
		
	}
	

	/**
	 * Unit IDs shared with the unit classes' type values (Speed 1 and 2, Strecke 8 and 9,
	 * Temperatur 42 and 43). They must stay distinct, because translate_pref_einheit uses them as
	 * case labels and Java rejects duplicate case labels.
	 */
	public final static class IDs
	{
		// speed
		public static final int KMH = 1;
		public static final int MPH = 2;

		// g langs
		public static final int MS2 = 3;
		public static final int G = 4;

		// power
		public static final int PS = 5;
		public static final int KW = 6;
		public static final int BHP = 7;

		// dist
		public static final int M = 8;
		public static final int FT = 9;

		// torq
		public static final int NM = 10;
		public static final int LBFT = 11;

		// cons
		public static final int L100KM = 12;
		public static final int LH = 13;
		public static final int MPG = 14;
		public static final int KML = 15;

		// CO2
		public static final int GKM = 16;
		public static final int KGH = 17;

		// time
		public static final int S5 = 18;
		public static final int S10 = 19;
		public static final int MAN = 20;
		public static final int S1 = 21;

		// temp
		public static final int celsius = Temperatur.TYP_C;
		public static final int fahrenheit = Temperatur.TYP_F;

		// gal
		public static final int galloneUK = 0x29;
		public static final int galloneUS = 0x28;

		// press
		public static final int bar = 0x2C;
		public static final int psi = 0x2D;
	}

	// interface
	public interface OnUnitChangedListener {
		void onUnitChanged(String prefKey);
	}
	
	private ArrayList<UnitBase> units = new ArrayList<UnitBase>(20);
	
	/**
	 * Held weakly so registration does not keep a listener alive; cleared entries are dropped in
	 * unreg and notifyListeners.
	 */
	ArrayList<WeakReference<OnUnitChangedListener>> listeners =
			new ArrayList<WeakReference<OnUnitChangedListener>>();

	/**--unit instances */

	public final Zeit zeit;
	public final RPM drehzahl;
	public final Gang gang;
	public final Throttle throttle;
	public final Kosten kosten;
	public final Speed speed;
	public final Leistung leistung;
	public final Strecke strecke;
	public final Hoehe hoehe;
	public final Glangs g_langs;
	public final Gquer g_quer;
	public final Verbrauch verbrauch;
	public final CO2 co2;
	public final Temperatur temp;
	public final Drehmoment drehmo;
	public final Druck druck;


	
	
	
	public void destroy(SharedPreferences sh)
	{
		sh.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**--Listener for Unitchanges */
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sh, String prefKey)
	{
		for(UnitBase u:units)
		{
			int i = u.checkPrefs(sh, prefKey);
			// -1 means the key belongs to another unit, so the next unit is tried. 0 means the
			// owning unit saw no change, so the loop ends. 1 notifies listeners and the loop goes
			// on, and later units return -1 as long as their keys differ.
			if (i < 0)
				continue;
			
			if (i == 0)
				break;
			
			notifyListeners(u.prefKey);
		}
	}


	
	public void reg(OnUnitChangedListener mys)
	{
		// Null is ignored; the same listener added twice is held twice and then notified twice.
		if (mys != null)
			listeners.add(new WeakReference<OnUnitChangedListener>(mys));
	}

	public void unreg(OnUnitChangedListener mys)
	{
		Iterator<WeakReference<OnUnitChangedListener>> i = listeners.iterator();
		while (i.hasNext())
		{
			OnUnitChangedListener lstnr = i.next().get();
			// Removes every entry for mys, plus any entry whose listener has been collected.
			if (lstnr == null || lstnr == mys)
				i.remove();
		}
	}

	void notifyListeners(String key)
	{
		Iterator<WeakReference<OnUnitChangedListener>> i = listeners.iterator();
		while (i.hasNext())
		{
			OnUnitChangedListener lstnr = i.next().get();
			if (lstnr == null)
				i.remove();
			else
				lstnr.onUnitChanged(key);
		}
	}

	public static float spezialFormateValue(float toForm)
	{
		// Snaps to a hundred or to the half in between, depending on the remainder: 1210 gives
		// 1200, 1230 and 1269 give 1250, and 1280 gives 1300.
		if (toForm % 100 < 30)
			return (100 * (int) (toForm / 100));
		else
			if (toForm % 100 > 70)
				return (100 * ((int) (toForm / 100) + 1));
			else
				return (100 * (int) (toForm / 100) + 50);
	}

	// rundet nach oben auf ein Vielfaches von runden (wenn runden=5 zb: 15, 20, 25)
	public static int aufrundenGross(float toRound, int runden)
	{
		// Casts aufrundenKlein's result to int, so a fractional toRound still ends on a whole
		// multiple when runden is whole: 80.78 with 20 gives 100.
		return (int) aufrundenKlein(toRound, runden);
	}

	// toRund wird nach obenhin gerundet auf ein mod runden Produkt
	// 186 mit runden 50 wird auf 200 gerundet
	// 4.3 mit runden 0,5 wird auf 4,5 gerundet
	public static float aufrundenKlein(float toRound, float runden)
	{
		// An exact multiple comes back unchanged (140 with 20 stays 140); otherwise the gap to the
		// next multiple is added.
		float modulo = toRound % runden;
		if (modulo != 0)
			return toRound + (runden - modulo);
		else
			return toRound;
	}

	// mod wird kaufmännisch gerundet
	public static float genauRundenKlein(float toRound, float mod)
	{
		float modulo = toRound % mod;

		// Halves round up: 4.25 with mod 0.5 leaves remainder 0.25, which is not below 0.25, so it
		// becomes 4.5; 4.2 becomes 4.0.
		if (modulo < (mod * 0.5f))
			// ABRUNDEN
			return toRound - modulo;
		else
			// aufrunden
			return (mod - modulo) + toRound;
	}

	// --obacht50,20,100,10,5
	public static float runden(float toRound, int mod)
	{
		// Rounds up rather than to the nearest value, through aufrundenGross, so 62.1 with 5 gives
		// 65, and the int cast there makes the result always whole.
		return (UnitConverter.aufrundenGross(toRound, mod));
	}

	public static String translate_pref_einheit(int status, Context c)
	{
		// A status with no matching case returns this initial value unchanged.
		String value = "";
		switch (status)
		{
			case IDs.KMH:
				value = c.getString(R.string.unit_Geschwindigkeit_Einheit_kmh);
				break;
			case IDs.MPH:
				value = c.getString(R.string.unit_Geschwindigkeit_Einheit_mph);
				break;
			case IDs.KW:
				value = c.getString(R.string.unit_Leistung_Einheit_kw);
				break;
			case IDs.PS:
				value = c.getString(R.string.unit_Leistung_Einheit_ps);
				break;
			case IDs.BHP:
				value = c.getString(R.string.unit_Leistung_Einheit_bhp);
				break;
			case IDs.NM:
				value = c.getString(R.string.unit_Drehmoment_Einheit_nm);
				break;
			case IDs.LBFT:
				value = c.getString(R.string.unit_Drehmoment_Einheit_lbfft);
				break;
			case IDs.S5:
				value = "5s";
				break;
			case IDs.S10:
				value = "10s";
				break;
			case IDs.S1:
				value = "1s";
				break;
			case IDs.MAN:
				value = c.getString(R.string.manuell);
				break;
			case IDs.M:
				value = c.getString(R.string.unit_Strecke_Einheit_m);
				break;
			case IDs.FT:
				value = c.getString(R.string.unit_Strecke_Einheit_ft);
				break;
			case IDs.MS2:
				value = c.getString(R.string.unit_Glangs_Einheit_ms2);
				break;
			case IDs.G:
				value = c.getString(R.string.unit_Glangs_Einheit_g);
				break;
			case IDs.L100KM:
				value = c.getString(R.string.unit_Verbrauch_lp100km);
				break;
			case IDs.MPG:
				value = c.getString(R.string.unit_Verbrauch_mpg);
				break;
			case IDs.KML:
				value = c.getString(R.string.unit_Verbrauch_kmpl);
				break;
			case IDs.LH:
				value = c.getString(R.string.unit_Verbrauch_lph);
				break;
			// celsius and fahrenheit resolve to Temperatur.TYP_C and TYP_F, so 42 and 43 map here.
			case IDs.celsius:
				value = "°C";
				break;
			case IDs.fahrenheit:
				value = "°F";
				break;
			case IDs.GKM:
				value = c.getString(R.string.unit_CO2_gkm);
				break;
			case IDs.KGH:
				value = c.getString(R.string.unit_CO2_kgh);
				break;
			case IDs.galloneUS:
				value = c.getString(R.string.unit_Verbrauch_Gallonen_us);
				break;
			case IDs.galloneUK:
				value = c.getString(R.string.unit_Verbrauch_Gallonen_uk);
				break;
			case IDs.bar:
				value = "bar";
				break;
			case IDs.psi:
				value = "psi";
				break;
		}

		return value;
	}

}
