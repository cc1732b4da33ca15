package app.util;

import app.prefs.PrefRegistry.TdPrefs.TdAssistPrefs;

/**
 * Which kinds of maxima the user wants: type 1 speed, 2 rpm, 3 power, 4 lateral g, 5
 * acceleration, 6 braking. Any other type gives false.
 */
public abstract class ValueValidator
{
	/** Marker of this type shown on the route and in the replay. */
	public static boolean isValid(int type)
	{
		switch (type) {
		case 1: return TdAssistPrefs.assistSpeed.getValue();
		case 2: return TdAssistPrefs.assistRpm.getValue();
		case 3: return TdAssistPrefs.assistPower.getValue();
		case 4: return TdAssistPrefs.assistLateral.getValue();
		case 5: return TdAssistPrefs.assistAccel.getValue();
		case 6: return TdAssistPrefs.assistBraking.getValue();
		default: return false;
		}
	}

	/** Value of this type announced (pop-up and speech) during a live drive. */
	public static boolean isValidType(int type)
	{
		switch (type) {
		case 1: return TdAssistPrefs.driverAssistSpeed.getValue();
		case 2: return TdAssistPrefs.driverAssistRpm.getValue();
		case 3: return TdAssistPrefs.driverAssistPower.getValue();
		case 4: return TdAssistPrefs.driverAssistLateral.getValue();
		case 5: return TdAssistPrefs.driverAssistAccel.getValue();
		case 6: return TdAssistPrefs.driverAssistBrakeV.getValue();
		default: return false;
		}
	}
}
