package app.settings;

import android.content.Context;

import app.obd.StringIds;

/**
 * Lateral acceleration: 3 m/s², 4 g (the default). Values come in m/s².
 */
public class HeartRateSetting extends CadenceSetting {

	public HeartRateSetting(Context context) {
		super(context, "pref_Querbeschleunigung", 4, StringIds.lateral_title, StringIds.lateral_title,
				StringIds.lateral_title);
	}
}
