/*
 * Gives the symbol and the name of the currency selected by the global WaehrungsID preference, and
 * re-reads the selection on every change.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;

import com.valdatia.commons.R;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;

public class Kosten implements PrefKey.PrefChangedListener {

	private int selected=0;
	
	/**
	 * These are parallel resource arrays indexed by selected, so the preference value must be a
	 * valid index into both.
	 */
	private final String[] symbole;
	private final String[] namen;
	
	public Kosten(Context context) {
		symbole=context.getResources().getStringArray(R.array.waehrungen_symbol);
		namen=context.getResources().getStringArray(R.array.waehrungen_name);
		
		selected = Prefs.Globals.WaehrungsID.get();
		Prefs.Globals.WaehrungsID.reg(this);

	}

	@Override
	public void OnPrefChanged(PrefKey pref) {
		selected = Prefs.Globals.WaehrungsID.get();
	}

	public String getWaehrungSymbol() {
		return symbole[selected];
	}
	
	public String getWaehrungsName() {
		return namen[selected];
	}
	
}
