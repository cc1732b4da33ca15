/*
 * Application class that marks the build as BMW-enabled, turns logging off, installs a crash
 * handler and supplies three typefaces loaded from bundled font assets.
 */
package com.valdatia.bmw;

import app.base.StartupApplication;
import app.bluetooth.CrashLogger;
import app.log.Logger;
import app.prefs.PrefRegistry;

import android.content.Intent;
import android.graphics.Typeface;

import com.valdatia.ddbase.Disclaimer;

public class BMW_App extends StartupApplication
{
	@Override
	public void initDependencies()
	{
		PrefRegistry.GeneralPrefs.bmwEnabled.setValue(true);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		Logger.enabled = false;

		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		// On an uncaught exception the crash is logged and the Disclaimer activity started, and
		// the previously installed handler is then called with the same thread and exception.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				CrashLogger.writeCrashLog(e);
				Intent intent = new Intent(getApplicationContext(), Disclaimer.class);
				// NEW_TASK is required when starting from the application context; CLEAR_TASK
				// removes the activities already in that task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				previousHandler.uncaughtException(thread, e);
			}
		});
	}

	@Override
	protected Typeface getPrimaryTypeface()
	{
		return Typeface.createFromAsset(getAssets(), "fonts/BMWTA_V2.ttf");
	}

	@Override
	protected Typeface getSecondaryTypeface()
	{
		return Typeface.createFromAsset(getAssets(), "fonts/BMWTABd0.ttf");
	}

	@Override
	protected Typeface getTertiaryTypeface()
	{
		return Typeface.createFromAsset(getAssets(), "fonts/crash_bold.ttf");
	}
}
