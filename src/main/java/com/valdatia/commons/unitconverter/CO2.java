/*
 * Holds which CO2 unit is selected, kept in the preference pref_Verbrauch_Co2, and returns the
 * matching unit label.
 */
package com.valdatia.commons.unitconverter;

import android.content.SharedPreferences;
import android.content.Context;

import com.valdatia.commons.R;

/**
 * CO2 emission: g/km or kg/h, computed from the fuel burnt.
 */
public class CO2 extends UnitBase
{
	/**
	 * These codes are the values stored in the preference and passed to didUnitChange.
	 */
	public static final int TYP_GKM = 16;
	public static final int TYP_KGH = 17;

	private int typ_co2 = TYP_GKM;
	private final String einheit_gkm;
	private final String einheit_kgh;

	public CO2(Context context)
	{
		super("pref_Verbrauch_Co2");
		einheit_gkm = context.getString(R.string.unit_CO2_gkm);
		einheit_kgh = context.getString(R.string.unit_CO2_kgh);
	}

	@Override
	void init(SharedPreferences prefs)
	{
		// With no stored key the default code is written through editPrefs; typ_co2 already holds
		// it.
		if (!prefs.contains(prefKey))
			editPrefs(TYP_GKM);
		else
			typ_co2 = prefs.getInt(prefKey, TYP_GKM);
	}

	@Override
	int didUnitChange(int newUnitID)
	{
		// Returns 0 when the code is unchanged, or takes the new code and returns 1.
		if (typ_co2 == newUnitID)
			return 0;
		typ_co2 = newUnitID;
		return 1;
	}

	/**
	 * Any code other than TYP_GKM gives the kg/h label.
	 */
	public String getEinheit() { return typ_co2 == TYP_GKM ? einheit_gkm : einheit_kgh; }
}
