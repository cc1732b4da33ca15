/*
 * Keeps the user's temperature unit, Celsius or Fahrenheit, and formats temperatures held in
 * Celsius. Unlike speed and distance, init writes Celsius as the default in every locale. The
 * stored choice reaches typ_temp through didUnitChange when UnitConverter's listener fires.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Typography;
import com.valdatia.commons.R;

public class Temperatur
	extends UnitBase
{
	private int typ_temp = TYP_C;
	/**
	 * 42 and 43 are reused as UnitConverter.IDs.celsius and fahrenheit.
	 */
	public static final int TYP_C = 42;
	public static final int TYP_F = 43;

	private final String bezeichnung;

	// @formatter:off
	public Temperatur(Context Tcontext)
	// @formatter:on
	{
		super("pref_temps");
		
		bezeichnung = Tcontext.getString(R.string.unit_temp_Bezeichnung);
	}

	@Override
	void init(SharedPreferences prefs)
	{
		if (!prefs.contains(prefKey))
		{
			setTypC();
		}
		else
		{
			typ_temp = prefs.getInt(prefKey, TYP_C);
		}
		
	}

	@Override
	int didUnitChange(int newUnitID)
	{
		if (typ_temp == newUnitID)
			return 0;
		else
			typ_temp = newUnitID;

		return 1;
	}

	public int getSelectedType()
	{
		return typ_temp;
	}

	public void iterate()
	{
		if (typ_temp == TYP_C)
			setTypF();
		else
			setTypC();
	}

	public void setTypC()
	{
		editPrefs(TYP_C);
	}

	public void setTypF()
	{
		editPrefs(TYP_F);
	}

	/**--Getter */

	public String getBezeichnung()
	{
		return bezeichnung;
	}

	public String getEinheit()
	{
		if (typ_temp == TYP_C)
			return "°C";
		else
			return "°F";
	}

	public String getWert(float wert)
	{
		if (typ_temp == TYP_C)
			return Typography.integerFormat.format(wert); // celiusgrad
		else
			return Typography.integerFormat.format(celsius2fahrenheit(wert)); // grad fahrenheit

	}

	// conversions
	public float celsius2fahrenheit(float c)
	{
		// 20 °C gives 20 * 1.8 + 32 = 68 °F; fahrenheit2celsius reverses it.
		return c * 1.8f + 32;
	}

	public float fahrenheit2celsius(float f)
	{
		return (f - 32) / 1.8f;
	}
}
