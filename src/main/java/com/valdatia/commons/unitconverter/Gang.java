/*
 * Supplies the label, the unit text and the display string for a gear number; getWert prints the
 * byte as is, so 3 gives "3" and -1 gives "-1".
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;

import com.valdatia.commons.R;

public class Gang {

	private final String bezeichnung;
	private final String einheit;

	public Gang(Context context){
		bezeichnung = context.getString(R.string.unit_Gang_Bezeichnung);
		einheit = context.getString(R.string.unit_Gang_Bezeichnung);
	}

	public String getBezeichnung(){return bezeichnung;}
	public String getEinheit(){return einheit;}

	public String getWert(byte pgang){
		return Byte.toString(pgang);
	}
}
