/*
 * Runs a gear-ratio measurement screen: onCreate builds the buttons, bitmaps and wake lock, and
 * the settings button opens a wheel for choosing 5 to 8 gears and then, pressed again, starts the
 * measurement. startMeasurement builds a chain of BaseDialView steps, an idle step followed by one
 * GearIndicatorView per gear, all sharing the results array. Each vehicle reading delivered to
 * onDeviceLost goes to the current step, which continues, advances the chain or aborts it. After
 * the last step the results are stored in VehicleDatabase under the current page's name and
 * applied as its GearRatios before the activity finishes.
 */
package com.valdatia.cardataservice.auto_erkenn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;

import app.application.BaseApplication;
import app.bluetooth.BluetoothManager;
import app.bluetooth.DeviceListener;
import app.cache.BitmapCache;
import app.car.GearRatios;
import app.link.ChartStrings;
import app.link.LayoutIds;
import app.link.ResourceIds;
import app.link.ViewIds;
import app.obd.VehicleReading;
import app.ui.BaseActivity;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import app.vehicle.db.VehicleDatabase;
import app.widget.BaseDialView;
import app.widget.GearIndicatorView;
import app.widget.StaticTextView;
import app.wheel.adapter.ColoredWheelAdapter;
import app.wheel.adapter.WheelChangeListener;

public class GangErkennung extends BaseActivity implements DeviceListener {

	private BluetoothManager controller;
	int screenWidth;
	int screenHeight;

	/**
	 * Index of the active step; it is -1 after finishing or aborting, which makes onDeviceLost
	 * ignore further readings.
	 */
	private int stepIndex;
	AnsichtView view;
	float[] results;
	/**
	 * Number of gears to measure, set from the settings wheel as its index plus 5; it sizes
	 * results.
	 */
	int cylinders = 5;
	private BaseDialView[] steps = null;

	Bitmap bitmapTwo;
	Bitmap bitmapOne;

	Button cancelButton;
	Button settingsButton;

	private WakeLock wakeLock;

	@Override
	public void onDeviceFound(VehicleReading currentValues) {
	}

	@Override
	public void onDeviceLost(VehicleReading currentValues) {

		if (view != null && stepIndex >= 0) {

			float rpm = currentValues.getRpm();
			float speedKmh = currentValues.getSpeedKmh();

			// 1: Schritt fertig, 0: weiter, sonst Abbruch
			int result = steps[stepIndex].processSample(rpm, speedKmh);

			// Example with 5 gears: steps holds 6 entries, so when step 5 returns 1, stepIndex
			// becomes 6, equals steps.length and the measurement ends.
			if (result == 1) {
				stepIndex++;
				if (stepIndex == steps.length) {
					stepIndex = -1;

					/** ende */
					controller.stopDiscovery();
					Toasts.showToastResource(getApplicationContext(), ChartStrings.measurementDone);

					// Stores the results under the current page's name, then reads them back; new
					// GearRatios are set only if that read gives a non-null array, and they keep
					// the page's existing manual flag.
					VehicleDatabase.saveGearRatios(BaseApplication.getBluetoothManager().getCurrentPage().getName(), results);
					float[] gear = VehicleDatabase.getGearRatios(BaseApplication.getBluetoothManager().getCurrentPage().getName());

					if (gear != null) {
						if (BaseApplication.getBluetoothManager().getCurrentPage().getGearRatios().isManual())
							BaseApplication.getBluetoothManager().getCurrentPage().setGearRatios(new GearRatios(gear, true, true));
						else
							BaseApplication.getBluetoothManager().getCurrentPage().setGearRatios(new GearRatios(gear, false, true));
					}

					cancelButton.setEnabled(false);
					steps[steps.length - 1].reset();
					finish();

				} else {
					// The finished step is reset before the next one starts and becomes the view's
					// drawn state.
					steps[stepIndex - 1].reset();
					steps[stepIndex].start();
					view.setState(steps[stepIndex]);
				}
			} else if (result != 0) {
				abort(); // abbruch des gesamthen Prozedere
			}

			// Redraws after every processed reading, including the one that advanced or ended the
			// chain.
			view.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		abort();
	}

	void abort() {
		// The reset is wrapped because abort can run before any measurement, when steps is null,
		// or after the end, when stepIndex is -1; either failure is swallowed.
		try {
			steps[stepIndex].reset();
		} catch (Exception e2) {
		}
		steps = null;
		stepIndex = -1;
		controller.stopDiscovery();
		finish();
	}

	void startMeasurement() {
		// Passes this activity as the DeviceListener for the queued request.
		controller.queueRequest(this, new int[] { 3, 1 }, null, true);

		int windowSize = 3;
		// Categories 1 to 4 give a window of 9, 5 to 7 keep 3, and any other gives 1; the value
		// goes to every GearIndicatorView.
		switch (controller.getCurrentPage().getCategory()) {
		case 1:
		case 2:
		case 3:
		case 4:
			windowSize = 9;
			break;
		case 5:
		case 6:
		case 7:
			break;
		default:
			windowSize = 1;
			break;
		}

		int viewWidth = screenWidth;
		int viewHeight = screenHeight;

		String unit = getString(ChartStrings.gearLabel);

		// change size
		if (viewWidth > viewHeight) { // Querformat
			// For example, a height of 1080 becomes 783 when the width is larger, or 918
			// otherwise.
			viewHeight = (int) (viewHeight * 0.725);
		} else {
			viewHeight = (int) (viewHeight * 0.85);
		}

		results = new float[cylinders];
		// One extra slot holds the idle step at index 0, so gear g is measured by steps[g].
		steps = new BaseDialView[results.length + 1];

		// 0: Leerlauf
		steps[0] = new StaticTextView(GangErkennung.this, viewWidth, viewHeight);

		// 1-n
		for (int gang = 1; gang < results.length + 1; gang++)
			steps[gang] = new GearIndicatorView(GangErkennung.this, viewWidth, viewHeight, unit, gang, results, windowSize, bitmapTwo, bitmapOne);

		stepIndex = 0;
		view.setState(steps[stepIndex]);
		steps[stepIndex].start();
	}

	void showMeasurementView() {
		TextView static_title = (TextView) findViewById(ViewIds.messageText);
		static_title.setVisibility(View.GONE);

		findViewById(ViewIds.wheelLabel).setVisibility(View.GONE);
		findViewById(ViewIds.wheelCaption).setVisibility(View.GONE);
		WheelView ziffer = (WheelView) findViewById(ViewIds.gearWheel);
		ziffer.setVisibility(View.GONE);

		view.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.GONE);

		startMeasurement();
	}

	void showSettings() {
		// init text
		TextView static_title = (TextView) findViewById(ViewIds.messageText);
		Typography.applyTextStyle(static_title, 0.07f, false);
		static_title.setGravity(Gravity.CENTER);
		static_title.setText(ChartStrings.gearCountTitle);

		findViewById(ViewIds.wheelLabel).setVisibility(View.VISIBLE);
		findViewById(ViewIds.wheelCaption).setVisibility(View.VISIBLE);

		WheelView ziffer = (WheelView) findViewById(ViewIds.gearWheel);
		ziffer.setVisibility(View.VISIBLE);
		// Wheel indexes 0 to 3 map to 5 to 8 gears through the listener below; cylinders keeps its
		// value until the wheel is turned.
		ColoredWheelAdapter zad = new ColoredWheelAdapter(this, new String[] { "5", "6", "7", "8" });
		ziffer.setViewAdapter(zad);
		ziffer.setCurrentItem(0);
		ziffer.addChangingListener(new WheelChangeListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				SoundPlayer.playClick();
				cylinders = newValue + 5;
			}
		});

		// Replaces the listener set in onCreate, so the next press of the same button starts the
		// measurement instead of reopening the settings.
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showMeasurementView();
				SoundPlayer.playClick();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.gangErkennung);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		screenWidth = DisplayInfo.getLongSide();
		screenHeight = DisplayInfo.getShortSide();

		// Both bitmaps are square with side screenHeight times fac, for example 648 pixels for a
		// height of 1080 when the width is larger.
		double fac = 0.6d;
		if (screenWidth <= screenHeight) {
			fac = 0.4d;
		}
		// bitmapOne comes from resIdTwo and bitmapTwo from resIdThree, and GearIndicatorView
		// receives bitmapTwo before bitmapOne.
		bitmapOne = BitmapCache.getBitmap(getResources(), ResourceIds.resIdTwo, (int) (screenHeight * fac), (int) (screenHeight * fac), true);
		bitmapTwo = BitmapCache.getBitmap(getResources(), ResourceIds.resIdThree, (int) (screenHeight * fac), (int) (screenHeight * fac), true);

		TextView static_msg = (TextView) findViewById(ViewIds.staticMessage);
		static_msg.setText(getString(ChartStrings.hintText));
		Typography.applyRegularText(static_msg, 0.053f);

		cancelButton = (Button) findViewById(ViewIds.cancelButton);
		cancelButton.setText(ChartStrings.cancel);
		Typography.styleButton(cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				abort();
				SoundPlayer.playClick();
			}
		});

		settingsButton = (Button) findViewById(ViewIds.settingsButton);
		settingsButton.setText(ChartStrings.settings);
		Typography.styleButton(settingsButton);
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettings();
				SoundPlayer.playClick();
			}
		});

		view = (AnsichtView) findViewById(ViewIds.ansichtView);

		controller = BaseApplication.getBluetoothManager();

		final TextView nachrichtenView = (TextView) findViewById(ViewIds.messageText);
		Typography.applyTextStyle(nachrichtenView, 0.05f, false);
		nachrichtenView.setText(ChartStrings.introText);
		int pad = (int) (screenHeight * 0.05f);
		nachrichtenView.setPadding(pad, (int) (screenHeight * 0.03f), pad, 0);
		nachrichtenView.setTextColor(Color.WHITE);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is acquired in onResume and released in onPause, so it is held only while
		// the activity is in the foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DD_AGR");
	}

	@Override
	protected void onDestroy() {
		bitmapOne = null;
		bitmapTwo = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

}
