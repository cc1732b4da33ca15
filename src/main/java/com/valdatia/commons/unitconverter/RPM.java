/*
 * Engine speed's label, unit and spoken unit, read once from string resources, and whole-number
 * formatting of values.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;

import com.valdatia.commons.R;

/**
 * Engine speed. Has no selectable unit and stores no preference.
 */
public class RPM
{
	private final String bezeichnung;
	private final String einheit;
	private final String einheit_speech;

	public RPM(Context context)
	{
		bezeichnung = context.getString(R.string.unit_Drehzahl_Bezeichnung);
		einheit = context.getString(R.string.unit_Drehzahl_Einheit);
		einheit_speech = context.getString(R.string.unit_Drehzahl_speech);
	}

	public String getBezeichnung() { return bezeichnung; }

	public String getEinheit() { return einheit; }

	public String getEinheit4Speech() { return einheit_speech; }

	/**
	 * Math.round rounds halves up: 2499.5 gives "2500", 2499.4 gives "2499".
	 */
	public String getWert(float wert)
	{
		return Integer.toString(Math.round(wert));
	}
}
