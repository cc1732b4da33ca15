package app.settings;

import android.content.SharedPreferences;

/**
 * A setting that keeps one mode (the unit code) under its key. A key not saved yet gets the
 * default mode written.
 */
public abstract class ModeSetting extends BasePreference {

	final int defaultMode;
	int mode;

	ModeSetting(String key, int defaultMode) {
		super(key);
		this.defaultMode = mode = defaultMode;
	}

	@Override
	int applyValue(int value) {
		if(mode == value)
			return 0;
		mode = value;
		return 1;
	}

	@Override
	void load(SharedPreferences sp) {
		if(!sp.contains(key))
			saveValue(defaultMode);
		else
			mode = sp.getInt(key, defaultMode);
	}
}
