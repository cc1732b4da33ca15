/*
 * Common base for units whose choice is stored in shared preferences under prefKey; deutsch, set
 * by UnitConverter, picks the locale defaults.
 */
package com.valdatia.commons.unitconverter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdatia.commons.main.system.DDApp;

public abstract class UnitBase
{
	final String prefKey;
	static boolean deutsch = false;
	
	public UnitBase(String pref)
	{
		prefKey = pref;
	}
	
	abstract void init(SharedPreferences prefs);
	
	
	/**
	 * to check if the stored unit changed
	 */
	abstract int didUnitChange(int newUnitID);
	
	/**
	 * Returns -1 when key belongs to another unit, else didUnitChange's 0 (unchanged) or 1
	 * (changed).
	 */
	int checkPrefs(SharedPreferences sh, String key)
	{
		if (key.equals(prefKey))
		{
			int unitID = sh.getInt(prefKey, -1);
			return	didUnitChange(unitID);
		}
		
		return -1;
	}
	
	
	final void editPrefs(int value)
	{
		PreferenceManager.getDefaultSharedPreferences(DDApp.getContext())
			.edit().putInt(prefKey, value).apply();
	}
}
