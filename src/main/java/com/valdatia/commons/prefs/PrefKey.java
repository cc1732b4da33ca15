/*
 * Typed wrappers around single keys in the default SharedPreferences, each with a default value
 * and change notification. A PrefKey keeps weak references to its listeners and registers itself
 * with SharedPreferences once it has one. When its own key changes, it calls each listener that is
 * still reachable. Each typed subclass calls init from its constructor, so the key is stored with
 * the right type from the start. A value of the wrong type is replaced by the default during init
 * and reported as the default on reads.
 */
package com.valdatia.commons.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdatia.commons.main.system.DDApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Starten mit init() --> quasi im Konstruktur
 * 
 * @see PrefChangedListener
 * 
 */
public abstract class PrefKey implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "test";

    public interface PrefChangedListener {
        void OnPrefChanged(PrefKey pref);
    }

    /**
     * Never null: the constructor throws for a null key, so this.key.equals is safe in the change
     * callback.
     */
    final String key;

    /**
     * Weak entries let a listener be garbage-collected without calling unreg; cleared entries are
     * skipped during notification and removed by unreg.
     */
    ArrayList<WeakReference<PrefChangedListener>> listeners
    /***/= new ArrayList<WeakReference<PrefChangedListener>>();

    public PrefKey(String key) {
        if (key == null)
            throw new NullPointerException();
        this.key = key;
    }

    public void reg(PrefChangedListener l) {
        if (l != null) {
            listeners.add(new WeakReference<PrefChangedListener>(l));
            // This object is the one SharedPreferences listener for its key and fans the change
            // out to its own list.
            getPrefs().registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * remove a DD Reference from the Listeners; cleared references are dropped as well
     * 
     * @param l the reference that should be removed or null
     */
    public void unreg(PrefChangedListener l) {
        for (Iterator<WeakReference<PrefChangedListener>> iterator = listeners.iterator(); iterator.hasNext();) {
            PrefChangedListener ref = iterator.next().get();
            if (ref == null || ref == l) {
                // Calling unreg(null) removes only cleared references.
                iterator.remove();
            }
        }
        // With no listeners left, this object stops listening to SharedPreferences.
        if (listeners.size() <= 0) {
            getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this.key.equals(key))
            for (WeakReference<PrefChangedListener> l : new ArrayList<WeakReference<PrefChangedListener>>(listeners)) {
                PrefChangedListener lis = l.get();
                if (lis != null)
                    lis.OnPrefChanged(this);

            }
    }

    /**
     * Every read and write goes through DDApp's context, so that context must be ready before any
     * PrefKey is constructed, because the constructors call init.
     */
    final static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(DDApp.getContext());
    }

    public abstract boolean isDefault();

    public abstract void init();

    public static final class BoolPref extends PrefKey {
        private final boolean defValue;

        public BoolPref(String key, boolean defValue) {
            super(key);
            this.defValue = defValue;
            // Writes the default now if the key is absent, so the key exists in storage
            // afterwards.
            init();
        }

        public boolean get() {
            try {
                return getPrefs().getBoolean(key, defValue);
            } catch (ClassCastException e) {
                Log.e(TAG, this.getClass().getSimpleName(), e);
                return defValue;
            }
        }

        public void set(boolean value) {
            // apply updates the in-memory value at once and writes it to disk in the background.
            getPrefs().edit().putBoolean(key, value).apply();
        }

        @Override
        public boolean isDefault() {
            return defValue == get();
        }

        @Override
        public void init() {
            // If the key holds, say, a String, getBoolean throws; the entry is removed and the
            // default is written. If the key is absent, only the default is written.
            if (getPrefs().contains(key))
                try {
                    getPrefs().getBoolean(key, defValue);
                } catch (ClassCastException e) {
                    getPrefs().edit().remove(key).apply();
                    set(defValue);
                }
            else
                set(defValue);
        }
    }

    public static final class FloatPref extends PrefKey {
        private final float defValue;

        FloatPref(String key, float defValue) {
            super(key);
            this.defValue = defValue;
            init();
        }

        public float get() {
            try {
                return getPrefs().getFloat(key, defValue);
            } catch (ClassCastException e) {
                Log.e(TAG, this.getClass().getSimpleName(), e);
                return defValue;
            }
        }

        public void set(float value) {
            getPrefs().edit().putFloat(key, value).apply();
        }

        @Override
        public boolean isDefault() {
            return defValue == get();
        }

        @Override
        public void init() {
            if (getPrefs().contains(key))
                try {
                    // Read only to provoke ClassCastException when the stored value is not a
                    // float.
                    getPrefs().getFloat(key, defValue);
                } catch (ClassCastException e) {
                    getPrefs().edit().remove(key).apply();
                    set(defValue);
                }
            else
                set(defValue);
        }
    }

    public static final class IntPref extends PrefKey {
        private final int defValue;

        public IntPref(String key, int defValue) {
            super(key);
            this.defValue = defValue;
            init();
        }

        public int get() {
            try {
                return getPrefs().getInt(key, defValue);
            } catch (ClassCastException e) {
                Log.e(TAG, this.getClass().getSimpleName(), e);
                return defValue;
            }
        }

        public void set(int value) {
            getPrefs().edit().putInt(key, value).apply();
        }

        @Override
        public boolean isDefault() {
            return defValue == get();
        }

        @Override
        public void init() {
            if (getPrefs().contains(key))
                try {
                    getPrefs().getInt(key, defValue);
                } catch (ClassCastException e) {
                    getPrefs().edit().remove(key).apply();
                    set(defValue);
                }
            else
                set(defValue);
        }
    }

    public static final class LongPref extends PrefKey {
        private final long defValue;

        public LongPref(String key, long defValue) {
            super(key);
            this.defValue = defValue;
            init();
        }

        public long get() {
            try {
                return getPrefs().getLong(key, defValue);
            } catch (ClassCastException e) {
                Log.e(TAG, this.getClass().getSimpleName(), e);
                return defValue;
            }
        }

        public void set(long value) {
            getPrefs().edit().putLong(key, value).apply();
        }

        @Override
        public boolean isDefault() {
            return defValue == get();
        }

        @Override
        public void init() {
            if (getPrefs().contains(key))
                try {
                    getPrefs().getLong(key, defValue);
                } catch (ClassCastException e) {
                    getPrefs().edit().remove(key).apply();
                    set(defValue);
                }
            else
                set(defValue);
        }
    }

    public static final class StringPref extends PrefKey {
        private final String defValue;

        /**
         * Package-private, so only code in this package can create FloatPref and StringPref
         * instances.
         */
        StringPref(String key, String defValue) {
            super(key);
            // Rejecting a null default keeps defValue.equals in isDefault free of null
            // dereferences.
            if (defValue == null)
                throw new NullPointerException();
            this.defValue = defValue;
            init();
        }

        public String get() {
            try {
                return getPrefs().getString(key, defValue);
            } catch (ClassCastException e) {
                Log.e(TAG, this.getClass().getSimpleName(), e);
                return defValue;
            }
        }

        public void set(String value) {
            // A null value is ignored, so set never stores null.
            if (value != null)
                getPrefs().edit().putString(key, value).apply();
        }

        @Override
        public boolean isDefault() {
            return defValue.equals(get());
        }

        /**
         * Compares a candidate value with the default without reading storage.
         */
        public boolean isDefault(String s) {
            return defValue.equals(s);
        }

        @Override
        public void init() {
            if (getPrefs().contains(key))
                try {
                    // getString throws ClassCastException when another type is stored, which sends
                    // control to the repair branch.
                    String s = getPrefs().getString(key, defValue);
                    s.equals(defValue);
                } catch (ClassCastException e) {
                    getPrefs().edit().remove(key).apply();
                    set(defValue);
                }
            else
                set(defValue);
        }
    }
}
