/*
 * Runs four timed diagnostic recordings and sends the result by mail. Each test goes through
 * runTimedTest, which routes Logger records into a fresh list, shows a non-cancelable progress
 * dialog and runs an optional start action. After the test length, a finish task on the shared
 * static handler stops recording, runs an optional end action, writes the records to a CSV and
 * opens a send chooser addressed to support. Tests 1 and 2 only record. Tests 3 and 4 also start
 * Bluetooth requests five seconds in and stop them when the test ends.
 */
package com.valdatia.commons.diagnose;

import app.obd.VehicleReading;
import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.StringIds;

import app.bluetooth.DeviceListener;
import app.bluetooth.BaseActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import app.application.BaseApplication;
import app.log.Logger;
import app.ui.Toasts;
import app.ui.Typography;
import ui.dialog.ProgressDialogCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Diagnose extends BaseActivity implements DeviceListener
{
	public Diagnose()
	{
		super(StringIds.diagnoseTitle);
	}

	/**
	 * Static, so a single Handler is shared by every instance and carries all the delayed test
	 * steps.
	 */
	static Handler handler = new Handler();
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		inflateLayout(LayoutIds.diagnose);
		setLocked(true);
		setBottomVisibility(View.GONE);
		setBackVisibility(View.GONE);

		View.OnClickListener backListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		};

		createButton(StringIds.back, backListener);

		Button test1 = (Button) findViewById(Ids.testButton1);
		test1.setText("Test 1 - 1 min");
		Typography.applyRegularText(test1, 0.05f);

		Button test2 = (Button) findViewById(Ids.testButton2);
		test2.setText("Test 2 - 3 min");
		Typography.applyRegularText(test2, 0.05f);

		Button test3 = (Button) findViewById(Ids.testButton3);
		test3.setText("Test 3 - 3 min");
		Typography.applyRegularText(test3, 0.05f);

		Button test4 = (Button) findViewById(Ids.testButton4);
		test4.setText("Test 4 - 1 min");
		Typography.applyRegularText(test4, 0.05f);

		test1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				runTest1();
			}
		});

		test2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				runTest2();
			}
		});

		test3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				runTest3();
			}
		});

		test4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				runTest4();
			}
		});
	}

	@Override
	public void onDeviceFound(VehicleReading data)
	{

	}

	@Override
	public void onDeviceLost(VehicleReading data)
	{

	}

	/**
	 * Recreates diag.csv in the external cache directory and writes a byte order mark, then each
	 * record as it is with no separator added, so records must carry their own line breaks. The
	 * version argument receives the test name and becomes the mail body. A failed createNewFile or
	 * any IOException shows a toast instead of sending.
	 */
	void writeAndSendCsv(ArrayList<String> list, String version)
	{
		File diagnoseCsv = new File(getExternalCacheDir(), "diag.csv");
		if (diagnoseCsv.exists()) diagnoseCsv.delete();
		try
		{
			boolean success = diagnoseCsv.createNewFile();
			if (!success)
			{
				Toasts.showShortToast(getApplicationContext(), "Kann Diagnose File nicht erstellen");
				return;
			}

			// The buffer holds 128 * 1000 = 128000 characters, so a typical recording is written
			// out in few flushes.
			BufferedWriter writer = new BufferedWriter(new FileWriter(diagnoseCsv), 128 * 1000);

			// byte order mark
			writer.write('\ufeff');

			for (String str : list)
			{
				writer.append(str);
			}

			writer.flush();
			writer.close();

			// email
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/csv");
			sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(StringIds.supportEmail)});
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Support Diagnose File");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, version);
			// give file location as 'Uri'
			Uri diagnoseCsvLocation = Uri.fromFile(diagnoseCsv);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, diagnoseCsvLocation);
			startActivity(Intent.createChooser(sharingIntent, getString(StringIds.sendChooserTitle)));

		} catch (IOException ioException)
		{
			Toasts.showShortToast(getApplicationContext(), "Fehler bei E-Mail Erstellung");
		}

	}

	/**
	 * The list is installed before the dialog and the start action, so records logged from the
	 * very start are captured. seconds is turned into milliseconds for postDelayed, so 180 becomes
	 * 180000.
	 */
	void runTimedTest(Runnable beforeStart, final Runnable afterFinish, int seconds, final String name)
	{
		final ArrayList<String> list = new ArrayList<>(1000);
		Logger.setRecords(list);

		progressDialog = new ProgressDialogCompat(this);
		progressDialog.setTitle(StringIds.diagnoseTitle);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays up and the user waits out the full test duration.
		progressDialog.setCancelable(false);
		progressDialog.show();
		Typography.applyTextSize(progressDialog.findViewById(android.R.id.message), 0.05f);

		Runnable finishTask = new Runnable()
		{
			@Override
			public void run()
			{
				// Recording is switched off before the list is written, so Logger adds nothing
				// while writeAndSendCsv iterates; the end action runs after that, so anything it
				// logs is not captured.
				Logger.setRecords(null);
				if (afterFinish != null) afterFinish.run();
				writeAndSendCsv(list, name);
				progressDialog.dismiss();

			}
		};

		if (beforeStart != null) beforeStart.run();

		handler.postDelayed(finishTask, seconds * 1000);
	}

	void runTest1()
	{
		runTimedTest(null, null, 60, "Test 1");
	}

	void runTest2()
	{
		runTimedTest(null, null, 180, "Test 2");
	}

	/**
	 * Five seconds after the dialog appears, requests start with the two command arrays passed
	 * unchanged; the end action stops them when the 180-second test finishes.
	 */
	void runTest3()
	{
		runTimedTest(
			new Runnable()
			{
				@Override
				public void run()
				{
					handler.postDelayed(
						new Runnable()
						{
							@Override
							public void run()
							{
								int commands[] =
									{
										12, 11, 3, 1, 2
									};

								BaseApplication.getBluetoothManager()
									.startRequests(Diagnose.this, commands, new int[]
									{
										3
									}, true);
							}
						}, 5000);
				}
			}, new Runnable()
			{
				@Override
				public void run()
				{
					BaseApplication.getBluetoothManager().stopRequests();
				}
			}, 180, "Test 3");
	}

	/**
	 * All three delays are posted together from the start action, so they count from test start.
	 * Requests begin with {3} at 5 s, restart with {1} at 25 s and with {3} again at 45 s, and the
	 * end action stops them at 60 s, giving phases of 20 s, 20 s and 15 s.
	 */
	void runTest4()
	{
		runTimedTest(
			new Runnable()
			{
				@Override
				public void run()
				{
					handler.postDelayed(
						new Runnable()
						{
							@Override
							public void run()
							{
								int commands[] =
									{
										3
									};

								BaseApplication.getBluetoothManager().startRequests(Diagnose.this, null, commands, true);
							}
						}, 5000);

					handler.postDelayed(
						new Runnable()
						{
							@Override
							public void run()
							{
								int commands[] =
									{
										1
									};

								// Each switch stops the running requests first, so only the new
								// command set is requested from then on.
								BaseApplication.getBluetoothManager().stopRequests();
								BaseApplication.getBluetoothManager().startRequests(Diagnose.this, null, commands, true);
							}
						}, 25000);

					handler.postDelayed(
						new Runnable()
						{
							@Override
							public void run()
							{
								int commands[] =
									{
										3
									};

								BaseApplication.getBluetoothManager().stopRequests();
								BaseApplication.getBluetoothManager().startRequests(Diagnose.this, null, commands, true);
							}
						}, 45000);
				}
			}, new Runnable()
			{
				@Override
				public void run()
				{
					BaseApplication.getBluetoothManager().stopRequests();
				}
			}, 60, "Test 4");
	}
}
