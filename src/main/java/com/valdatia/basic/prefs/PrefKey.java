/*
 * Gives typed read and write access to the app's default SharedPreferences, one object per key.
 * Each subclass boxes its primitive for setValueIntern or casts the result of getIntern. The
 * SharedPreferences instance is static and fetched by the first constructor, so every key shares
 * it. A missing entry, or one stored with a type other than the default's, is replaced by the
 * default on construction and again on each read.
 */
package com.valdatia.basic.prefs;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * typed access for SharedPreferences<br>
 * a stored value of the wrong type is replaced by the default value
 */
public abstract class PrefKey {

	public static final String TAG = "test";

	private static SharedPreferences prefs = null;

	private final String key;
	private final Object defValue;

	PrefKey (Application context, String key, Object defValue) {
		if (context == null || key == null)
			throw new NullPointerException();
		// Only the first instance's context is used; later instances reuse the stored preferences.
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.key = key;
		this.defValue = defValue;
		// check saved data
		Object o = prefs.getAll().get(key);
		if (o == null)
			setDefaultValue();
		else if (!o.getClass().isAssignableFrom(defValue.getClass())) {
			// For example, a String stored under a key now held by an IntPref is removed and the
			// int default is written instead.
			prefs.edit().remove(key).apply();
			setDefaultValue();
		}
	}

	Object getIntern() {
		// Reads through getAll on every call, so values written elsewhere under the same key are
		// seen and repaired as in the constructor.
		Object o = prefs.getAll().get(key);
		if (o == null) {
			setDefaultValue();
			o = defValue;
		}
		else if (!o.getClass().isAssignableFrom(defValue.getClass())) {
			prefs.edit().remove(key).apply();
			setDefaultValue();
			o = defValue;
		}
		return o;
	}

	private void setDefaultValue () {
		setValueIntern(defValue);
	}

	void setValueIntern (Object o) {
		// The boxed classes and String are final, so this passes only for the exact class of the
		// default; a null value fails here with a NullPointerException.
		if (!o.getClass().isAssignableFrom(defValue.getClass()))
			throw new IllegalArgumentException();
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following get already sees the value.
		if (o instanceof Integer)
			prefs.edit().putInt(key, (int) o).apply();
		else if (o instanceof Float)
			prefs.edit().putFloat(key, (float) o).apply();
		else if (o instanceof Long)
			prefs.edit().putLong(key, (long) o).apply();
		else if (o instanceof Boolean)
			prefs.edit().putBoolean(key, (boolean) o).apply();
		else if (o instanceof String)
			prefs.edit().putString(key, (String) o).apply();
	}

	// ------------------------------------------------------------------------------------------------------------------------

	public static final class IntPref extends PrefKey {

		public IntPref(Application context, String key, int defValue) {
			super(context, key, new Integer(defValue));
		}

		public int get() {
			// The cast cannot fail because getIntern only returns values of the default's class.
			return (int) getIntern();
		}

		public void set(int value) {
			setValueIntern(new Integer(value));
		}

	}

	public static final class LongPref extends PrefKey {

		public LongPref(Application context, String key, long defValue) {
			super(context, key, new Long(defValue));
		}

		public long get() {
			return (long) getIntern();
		}

		public void set(long value) {
			setValueIntern(new Long(value));
		}

	}

	public static final class FloatPref extends PrefKey {

		public FloatPref(Application context, String key, float defValue) {
			super(context, key, new Float(defValue));
		}

		public float get() {
			return (float) getIntern();
		}

		public void set(float value) {
			setValueIntern(new Float(value));
		}

	}

	public static final class BoolPref extends PrefKey {

		public BoolPref(Application context, String key, boolean defValue) {
			super(context, key, new Boolean(defValue));
		}

		public boolean get() {
			return (boolean) getIntern();
		}

		public void set(boolean value) {
			setValueIntern(new Boolean(value));
		}

	}

	public static final class StringPref extends PrefKey {

		public StringPref(Application context, String key, @NonNull String defValue) {
			super(context, key, defValue);
		}

		public String get() {
			return (String) getIntern();
		}

		public void set(@NonNull String value) {
			setValueIntern(value);
		}

	}

	public boolean isDefault () {
		// Compares with equals, so a value that was set explicitly but equals the default still
		// counts as default.
		return getIntern().equals(this.defValue);
	}

}
