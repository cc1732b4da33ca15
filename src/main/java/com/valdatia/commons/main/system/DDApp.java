package com.valdatia.commons.main.system;

import android.content.Context;

import app.application.BaseApplication;

/**
 * The older name of the application: every member answers from BaseApplication.
 */
public final class DDApp
{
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
}
