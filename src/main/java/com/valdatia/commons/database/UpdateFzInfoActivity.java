/*
 * Runs a one-button update screen that downloads the vehicle database and three firmware files one
 * after another. Bluetooth is paused from onCreate to onDestroy. The start button acts only while
 * the net-status listener, registered between onStart and onStop, last reported a connection. A
 * tap builds all four downloaders, closes the engine database and starts the database download.
 * Each successful onDownloadFinished nulls the finished downloader and starts the next one
 * (classic, then BLE, then Cypress); Cypress success shows a toast and closes the screen, and any
 * failure shows a toast and starts nothing further.
 */
package com.valdatia.commons.database;

import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.StringIds;

import app.bluetooth.BaseActivity;

import app.events.ConnectionEvents;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.application.BaseApplication;
import app.prefs.PrefRegistry;
import app.ui.Toasts;
import app.ui.Typography;
import app.vehicle.db.EngineDatabase;

public class UpdateFzInfoActivity extends BaseActivity implements ConnectionEvents.ConnectionListener, FirmwareDownloader.DownloadListener
{
	public UpdateFzInfoActivity()
	{
		super(StringIds.updateFzInfoTitle);
	}

	TextView progressText;
	ProgressBar progressBar;

	/**
	 * Set by onNetStatusChanged and reset in onStop, so a value from before the screen was stopped
	 * is not reused.
	 */
	boolean connected = false;

	FirmwareDownloader classicDownloader;
	FirmwareDownloader btleDownloader;
	FirmwareDownloader cypressDownloader;
	FirmwareDownloader databaseDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BaseApplication.getBluetoothManager().pause();

		inflateLayout(LayoutIds.updateFzInfo);
		setLocked(true);
		setBottomVisibility(View.GONE);

		progressText = (TextView) findViewById(Ids.updateInfoText);
		Typography.applyTextSize(progressText, 0.05f);

		progressBar = (ProgressBar) findViewById(Ids.updateProgress);

		createButton(StringIds.startUpdate, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (connected)
				{
					// Disabling the button keeps a second tap from starting a parallel download
					// chain.
					v.setClickable(false);

					progressBar.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.GONE);

					// Alle Downloader erzeugen

					classicDownloader = FirmwareDownloader.forClassic(getApplicationContext());
					btleDownloader = FirmwareDownloader.forBtle(getApplicationContext());

					// The BMW preference picks which of the two Cypress firmware sources is
					// fetched.
					boolean bmw = PrefRegistry.GeneralPrefs.bmwEnabled.getValue();

					cypressDownloader = FirmwareDownloader.forCypress(getApplicationContext(), bmw);
					databaseDownloader = FirmwareDownloader.forDatabase(getApplicationContext());

					// Datenbank schließen
					EngineDatabase.close();

					//Downloads starten
					databaseDownloader.startDownload(UpdateFzInfoActivity.this);

				} else Toasts.showLongToast(getApplicationContext(), getString(StringIds.notConnected));
			}
		});
	}

	@Override
	public void onNetStatusChanged(int connectionStatus, boolean connected)
	{
		this.connected = connected;
	}

	@Override
	public void onBackPressed()
	{
		cancelDownloads();
		super.onBackPressed();
		finish();
	}

	/**
	 * Identity comparison with the fields tells which download finished, and nulling a field keeps
	 * cancelDownloads from touching it again; the chain order is database, classic, btle, cypress.
	 */
	@Override
	public void onDownloadFinished(boolean success, FirmwareDownloader downloader)
	{
		if (success)
		{
			if (downloader == cypressDownloader)
			{
				cypressDownloader = null;
				Toasts.showLongToast(getApplicationContext(), getString(StringIds.updateSuccessful));
				finish();
			} else if (downloader == databaseDownloader)
			{
				//Dann classic
				databaseDownloader = null;
				classicDownloader.startDownload(this);
			} else if (downloader == classicDownloader)
			{
				//Dann btle
				classicDownloader = null;
				btleDownloader.startDownload(this);
			} else if (downloader == btleDownloader)
			{
				//Dann cypress
				btleDownloader = null;
				cypressDownloader.startDownload(this);
			}
		} else Toasts.showLongToast(getApplicationContext(), getString(StringIds.updateFailed));
	}

	/**
	 * Cancels only the downloaders still held: finished ones have been nulled, and all four are
	 * null before the first tap.
	 */
	void cancelDownloads()
	{
		if (classicDownloader != null) classicDownloader.cancelDownload();
		if (btleDownloader != null) btleDownloader.cancelDownload();
		if (cypressDownloader != null) cypressDownloader.cancelDownload();
		if (databaseDownloader != null) databaseDownloader.cancelDownload();
	}

	@Override
	protected void onDestroy()
	{
		BaseApplication.getBluetoothManager().resume();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		BaseApplication.getDataManager().registerForNetStatus(this);
	}

	@Override
	protected void onStop()
	{
		// Unregistering pairs with the registration in onStart; connected is cleared so a tap is
		// refused until a fresh status arrives.
		super.onStop();
		BaseApplication.getDataManager().unregisterForNetStatus(this);
		connected = false;
	}
}
