/*
 * Supplies a fixed label and unit for throttle values, with no stored unit choice and no
 * preference handling, and prints a raw byte as a signed decimal.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;

import com.valdatia.commons.R;

public class Throttle
{
	private final String bezeichnung;
	private final String einheit;

	// @formatter:off
	public Throttle(Context Tcontext)
	// @formatter:on
	{

		bezeichnung = Tcontext.getString(R.string.unit_Drosselklappe_Bezeichnung);
		einheit = Tcontext.getString(R.string.unit_Drosselklappe_Einheit);
	}

	/**--Getter */

	public String getBezeichnung()
	{
		return bezeichnung;
	}

	public String getEinheit()
	{
		return einheit;
	}

	public String getWert(byte thr)
	{
		return Byte.toString(thr);
	}
}
