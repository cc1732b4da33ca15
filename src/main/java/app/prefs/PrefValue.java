/*
 * Binds one SharedPreferences key to a typed default and provides get, set, a default check and
 * change listeners for it, with one final subclass per stored type: boolean, int, long, float and
 * String. Every subclass constructor calls storeDefault. It writes the default when the key is
 * missing, and when the key holds another type it removes the entry and writes the default, so
 * later getValue calls find the expected type. All reads and writes go through prefs(), so the
 * application context must exist before any instance is created. Listeners are held weakly and
 * notified only for this instance's own key.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

import app.application.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for preference values.
 */
public abstract class PrefValue implements OnSharedPreferenceChangeListener
{
	//--------------------
	final String	 key;
    /**
     * Weak references mean registering does not keep a listener alive; cleared entries stay here
     * until removeListener prunes them. Adding the same listener twice creates two entries, and
     * onChanged is then called twice per change.
     */
    ArrayList<WeakReference<ChangeListener>> listeners = new ArrayList<>();


    public interface ChangeListener {
        void onChanged(PrefValue pref);
    }

	//--------------------
	static final SharedPreferences prefs() {
		// Looked up on each call rather than cached; depends on BaseApplication.getAppContext()
		// returning a context.
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
	}

	//--------------------
	public PrefValue(String key) {
		// A null key would break the key.equals test in onSharedPreferenceChanged, so it is
		// rejected here.
		if(key==null)
			throw new NullPointerException();
		this.key = key;
	}

    /**
     * @return true if value is same as default value
     */
    public abstract boolean isDefault();

    public void addListener(ChangeListener listener) {
        if(listener==null) return;
        // Registers this pref with SharedPreferences on each add. It is unregistered only through
        // removeListener, once the list becomes empty.
        listeners.add(new WeakReference<ChangeListener>(listener));
        // register for SharedPrefs change
        prefs().registerOnSharedPreferenceChangeListener(this);
    }

    public void removeListener(ChangeListener listener) {
        // remove this listener and any already cleared references
        Iterator<WeakReference<ChangeListener>> iterator = listeners.iterator();
        // One call removes every entry for this listener, duplicates included, plus any cleared
        // references; an empty list then unregisters the pref.
        while(iterator.hasNext()) {
            ChangeListener next = iterator.next().get();
            if(next==null || next == listener)
                iterator.remove();
        }
        // unregister from SharedPrefs change
        if(listeners.size() <= 0)
            prefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // this.key is never null, so a null key argument matches nothing. A copy is iterated, so
        // callbacks may add or remove listeners of this pref.
        if(this.key.equals(key)) {
            for(WeakReference<ChangeListener> weakRef: new ArrayList<>(listeners)) {
                // Cleared references are skipped here but left in the list; only removeListener
                // prunes them.
                ChangeListener listener = weakRef.get();
                if(listener!=null)
                    listener.onChanged(this);
            }
        }
    }

	//--------------------
	public static final class BooleanPref extends PrefValue {
		private final boolean defaultValue;

		public BooleanPref(String key, boolean defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
			// Called after defaultValue is assigned, because storeDefault writes defaultValue when
			// the key is missing.
			storeDefault();
		}

		@Override
		public boolean isDefault() {
			return (defaultValue == getValue());
		}

		public boolean getValue() {
			boolean ret = defaultValue;
			// If the key holds another type, getBoolean throws ClassCastException. The error is
			// logged and ret keeps the default.
			try { ret = prefs().getBoolean(self().key, self().defaultValue); }
			catch(ClassCastException e) {
				Log.e("test", BooleanPref.class.getSimpleName(), e);
			}
			return ret;
		}

		public void storeDefault() {
			// already there?
			if( !prefs().contains(self().key) ) {
				setValue(self().defaultValue);
				return;
			}
			try {
				// Called only as a type test; getBoolean throws ClassCastException when the key
				// holds another type.
				prefs().getBoolean(self().key, self().defaultValue);
			}
			catch(ClassCastException e) {
				// The wrong-typed entry is removed in one edit and the default is written in a
				// second, both through apply.
				prefs().edit().remove(self().key).apply();
				setValue(self().defaultValue);
			}
		}

		public void setValue(boolean newValue) {
			// apply updates the in-memory values at once and writes to disk later, so a getValue
			// right after this sees newValue.
			prefs().edit().putBoolean(self().key, newValue).apply();
		}

        private BooleanPref self() {
			return BooleanPref.this;
		}
	}

	//--------------------
	public static final class IntPref extends PrefValue {
		private final int defaultValue;

		public IntPref(String key, int defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
			storeDefault();
		}

		@Override
		public boolean isDefault() {
			return defaultValue == getValue();
		}

		public int getValue() {
			int ret = defaultValue;
			try { ret = prefs().getInt(self().key, self().defaultValue); }
			catch(ClassCastException e) {
				Log.e("test", IntPref.class.getSimpleName(), e);
			}
			return ret;
		}

		public void storeDefault() {
			// already there?
			if( !prefs().contains(self().key) ) {
				setValue(self().defaultValue);
				return;
			}

			try {
				prefs().getInt(self().key, self().defaultValue);
			}
			catch(ClassCastException e) {
				prefs().edit().remove(self().key).apply();
				setValue(self().defaultValue);
			}
		}

		public void setValue(int newValue) {
			prefs().edit().putInt(self().key, newValue).apply();
		}

        private IntPref self() {
			return IntPref.this;
		}
	}

	//--------------------
	public static final class LongPref extends PrefValue {
		private final long defaultValue;

		public LongPref(String key, long defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
			storeDefault();
		}

		@Override
		public boolean isDefault() {
			return defaultValue == getValue();
		}

		public long getValue() {
			long ret = defaultValue;
			try { ret = prefs().getLong(self().key, self().defaultValue); }
			catch(ClassCastException e) {
				Log.e("test", LongPref.class.getSimpleName(), e);
			}
			return ret;
		}

		public void storeDefault() {
			// already there?
			if( !prefs().contains(self().key) ) {
				setValue(self().defaultValue);
				return;
			}
			try {
				prefs().getLong(self().key, self().defaultValue);
			}
			catch(ClassCastException e) {
				prefs().edit().remove(self().key).apply();
				setValue(self().defaultValue);
			}
		}

		public void setValue(long newValue) {
			prefs().edit().putLong(self().key, newValue).apply();
		}

        private LongPref self() {
			return LongPref.this;
		}
	}

	//--------------------
	public static final class FloatPref extends PrefValue {
		private final float defaultValue;

		FloatPref(String key, float defaultValue) {
			super(key);
			this.defaultValue = defaultValue;
			storeDefault();
		}

		@Override
		public boolean isDefault() {
			// Compared with ==, so a stored NaN never counts as default, and -0f counts as default
			// when the default is 0f.
			return defaultValue == getValue();
		}

		public float getValue() {
			float ret = defaultValue;
			try { ret = prefs().getFloat(self().key, self().defaultValue); }
			catch(ClassCastException e) {
				Log.e("test", FloatPref.class.getSimpleName(), e);
			}
			return ret;
		}

		public void storeDefault() {
			// already there?
			if( !prefs().contains(self().key) ) {
				setValue(self().defaultValue);
				return;
			}
			try {
				prefs().getFloat(self().key, self().defaultValue);
			}
			catch(ClassCastException e) {
				prefs().edit().remove(self().key).apply();
				setValue(self().defaultValue);
			}
		}

		public void setValue(float newValue) {
			prefs().edit().putFloat(self().key, newValue).apply();
		}

        private FloatPref self() {
			return FloatPref.this;
		}
	}

	//--------------------
	public static final class StringPref extends PrefValue {
		private final String defaultValue;

		StringPref(String key, String defaultValue)
		{
			super(key);
			// A null default would make isDefault's equals call throw, so it is rejected before
			// storeDefault runs.
			if(defaultValue==null)
				throw new NullPointerException();
			this.defaultValue = defaultValue;
			storeDefault();
		}


		@Override
		public boolean isDefault() {
			return defaultValue.equals(getValue());
		}


		public String getValue()
		{
			String ret = defaultValue;
			try { ret = prefs().getString(self().key, self().defaultValue); }
			catch(ClassCastException e) {
				Log.e("test", StringPref.class.getSimpleName(), e);
			}
			return ret;
		}

		public void storeDefault() {
			// already there?
			if( !prefs().contains(self().key) ) {
				setValue(self().defaultValue);
				return;
			}

			try {
				// getString throws ClassCastException when the key holds another type, which sends
				// control to the reset below.
				prefs().getString(self().key, self().defaultValue).equals(self().defaultValue);
			}
			catch(ClassCastException e) {
				prefs().edit().remove(self().key).apply();
				setValue(self().defaultValue);
			}
		}

		public void setValue(String newValue) {
			// Null writes return without touching the stored value, so this method never removes
			// the key.
			if(newValue==null) return;
			prefs().edit().putString(self().key, newValue).apply();
		}


		private StringPref self() {
			return StringPref.this;
		}
	}

} // class PrefValue
