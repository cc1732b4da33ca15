package com.valdatia.commons.main.system;

import android.content.Context;

import app.application.BaseApplication;
import app.bluetooth.BluetoothManager;
import app.events.ConnectionEvents;
import app.events.DeviceEventHub;
import app.prefs.PrefRegistry;

import com.valdatia.commons.unitconverter.UnitConverter;

/**
 * The older name of the application: every member answers from BaseApplication.
 */
public final class DDApp
{
	/** The licence levels under their older name. */
	public static final class DDMode
	{
		public static final BaseApplication.LicenseLevel LOCKED = BaseApplication.LicenseLevel.LOCKED;
		public static final BaseApplication.LicenseLevel UNI = BaseApplication.LicenseLevel.UNI;
		public static final BaseApplication.LicenseLevel PRO = BaseApplication.LicenseLevel.PRO;
	}

	private static UnitConverter units;

	private DDApp()
	{
	}

	public static Context getContext()
	{
		return BaseApplication.getAppContext();
	}

	public static BaseApplication.LicenseLevel getMode()
	{
		return BaseApplication.getLicenseLevel();
	}

	public static void keepConAlive(boolean value)
	{
		BaseApplication.setSuspended(value);
	}

	public static BluetoothManager getCDS()
	{
		return BaseApplication.getBluetoothManager();
	}

	public static ConnectionEvents getStatusInet()
	{
		return BaseApplication.getDataManager();
	}

	public static DeviceEventHub getStatusGPS()
	{
		return BaseApplication.getSyncManager();
	}

	/**
	 * The older unit set, made on first use. It stays referenced here, because the preferences
	 * hold their change listeners only weakly.
	 */
	public static synchronized UnitConverter units()
	{
		if (units == null)
			units = new UnitConverter(getContext(), PrefRegistry.GeneralPrefs.bmwEnabled.getValue());
		return units;
	}
}
