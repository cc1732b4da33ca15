/*
 * Base for settings kept as one int under one key in the default SharedPreferences; saveValue
 * writes that int and applyChange feeds a changed value to applyValue.
 */
package app.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.application.BaseApplication;

public abstract class BasePreference {
	final String key;
	static boolean germanLocale;
	
	public BasePreference(String key) {
		this.key = key;	
	}

	/**
	 * Returns -1 for any other key, otherwise the subclass's change code.
	 */
	int applyChange(SharedPreferences sp, String aKey) {
		if(aKey.equals( key))
		{
			int value = sp.getInt(key, -1);
			return applyValue(value);	
		}
		return -1;
	}
	abstract int applyValue(int value);
	
	final void saveValue(int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
		sp.edit().putInt(key, value).apply();
	}
	abstract void load(SharedPreferences sp);
}
