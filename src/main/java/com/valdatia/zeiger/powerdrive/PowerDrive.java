/*
 * An activity that shows power on the left dial and torque on the right dial, fed by the Bluetooth
 * vehicle connection. onCreate wires the views, creates the data models from the current car,
 * installs the click listeners, registers for connection callbacks and creates a PeriodicSampler.
 * Each incoming reading goes into the sampler, which calls onSampled to push power to leftData and
 * torque to rightData. Every connect or disconnect clears both data models and the sampler. The
 * sampler setting switches between 100 and 200 depending on whether the car's fuel data is valid.
 */
package com.valdatia.zeiger.powerdrive;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.link.WaitDialog;
import app.obd.VehicleReading;
import app.sampling.PeriodicSampler;
import app.ui.BaseActivity;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.zeiger.zifferblatt.ZifferblattRechts;

import dial.DualScaleDialA;
import dial.DualScaleDialB;

import res.ResIds;
import res.ResLayouts;
import res.ResMenus;
import res.Strings;

public class PowerDrive extends BaseActivity implements ConnectionCallback, DeviceListener, PeriodicSampler.SampleListener {

	PDZifferblattLinks leftDial;
	ZifferblattRechts rightDial;
	DualScaleDialB leftData; // values of the left dial
	DualScaleDialA rightData; // values of the right dial

	PeriodicSampler sampler;
	WaitDialog dialog;

	@Override
	public void onDeviceFound(VehicleReading reading) {}

	@Override
	public void onConnecting() {
		// The wait dialog is closed once a connection starts, and the activity finishes if the
		// manager is shutting down. The data and sampler are then cleared so the new connection
		// starts from fresh values.
		if (dialog != null) dialog.dismiss();
		if (BaseApplication.getBluetoothManager().isClosing()) finish();

		leftData.init();
		rightData.init();
		sampler.reset();
	}

	@Override
	public void onDisconnected() {
		// The wait dialog stays up while disconnected; onConnecting and onReconnecting dismiss it.
		dialog = new WaitDialog(this, 0.05F, 0.05F);
		leftData.init();
		rightData.init();
		sampler.reset();
	}

	@Override
	public void onReconnecting() {
		if (dialog != null) dialog.dismiss();
	}

	@Override
	public void onDeviceLost(VehicleReading reading) {
		// Each reading enters the sampler with its timestamp, and the results come back through
		// onSampled.
		sampler.addSample(reading.getPowerKw(), reading.getTorque(), reading.getTimestamp());
	}

	@Override
	public void onConnectionStateChanged(ConnectionState newConnectionState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(ResLayouts.powerdrive);

		// Only small screens show the scale hint layout.
		if (DisplayInfo.isSmallScreen()) {
			View masstabLayout = findViewById(ResIds.masstabLayout);
			masstabLayout.setVisibility(View.VISIBLE);
			TextView mtLabel = (TextView) masstabLayout.findViewById(ResIds.masstabText);
			mtLabel.setText(Strings.masstab);

			Typography.applyDefaultTextStyle(mtLabel);
		}

		leftDial = (PDZifferblattLinks) findViewById(ResIds.zifferblattLinks);
		rightDial = (ZifferblattRechts) findViewById(ResIds.zifferblattRechts);

		CarObject car = BaseApplication.getBluetoothManager().getCar();

		rightData = new DualScaleDialA(car);
		leftData = new DualScaleDialB(car);
		// set OnClickListeners
		leftDial.setOnZifferblattClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the left dial resets the left meter in the vehicle profile, then hands
				// the same data object back to the dial.
				resetLeftMeter();
				leftDial.setDatenTyp(leftData);
			}
		});
		leftDial.setOnMaxResetListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetMaxValues();
			}
		});
		rightDial.setOnZifferblattClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetRightMeter();
				rightDial.setDatenTyp(rightData);
			}
		});
		rightDial.setOnSettingsListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings button reuses onPrepareOptionsMenu with a null menu, which the
				// method never reads.
				onPrepareOptionsMenu(null);
			}
		});

		BaseApplication.getBluetoothManager().addListener(this);
		// A hint toast appears if the car status is invalid, the license is locked or the variant
		// is not PRO. The dials are still set up afterwards.
		if (!(BaseApplication.getBluetoothManager().getCar().getStatus().isValid())
				|| BaseApplication.getLicenseLevel() == BaseApplication.LicenseLevel.LOCKED
				|| (BaseApplication.getBluetoothManager().getCar().getVariant() != CarObject.Variant.PRO))
			Toasts.showLongToast(BaseApplication.getAppContext(),
					getString(Strings.restrictedHint));
		leftDial.setDatenTyp(leftData);
		rightDial.setDatenTyp(rightData);

		// The sampler exists before the connection check, so the callbacks can always reset it. It
		// is only reconfigured here if a connection is already up.
		sampler = new PeriodicSampler(1, 100, this);

		if (BaseApplication.getBluetoothManager().isConnected()) {
			if (car.isFuelDataValid()) sampler.configure(1, 100);
			else sampler.configure(1, 200);
		}

		requestUnlock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleanup runs only when the activity is finishing. It stops requests, unregisters the
		// listeners and then drops the view and data references.
		if (isFinishing()) {
			if (dialog != null) dialog.dismiss();

			BaseApplication.getBluetoothManager().stopRequests();
			sampler.reset();
			BaseApplication.getBluetoothManager().removeListener(this);

			leftData.detachListener();
			rightData.detachListener();

			leftDial = null;
			rightDial = null;
			leftData = null;
			rightData = null;
		}
	}

	/** Called when the settings button is hit. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SoundPlayer.playClick();
		CustomMenuActivity.launch(this, ResMenus.powerDrive);
		// Returning false keeps the system options menu from showing, so only the custom menu
		// appears.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Handing the data back on resume re-links each dial to its model.
		leftDial.setDatenTyp(leftData);
		rightDial.setDatenTyp(rightData);
	}

	@Override
	public void onSampled(double powerInW, double torque) {
		leftData.setValue(powerInW);
		rightData.setValue(torque);
	}

	@Override
	public void onCarChanged(CarObject car) {
		// When update returns false, the data is handed back to the dial. The sampler is then
		// reconfigured for the changed car.
		if (!leftData.update(car)) leftDial.setDatenTyp(leftData);
		if (!rightData.update(car)) rightDial.setDatenTyp(rightData);

		if (car.isFuelDataValid()) sampler.configure(1, 100);
		else sampler.configure(1, 200);
	}

	void requestUnlock() {
		if (BaseApplication.getLicenseLevel() != BaseApplication.LicenseLevel.LOCKED) {
			// Values are requested only when the license is not locked, with this activity as the
			// callback.
			BaseApplication.getBluetoothManager().requestValues(
					this,
					new int[]{12}, null);
		}
	}

	void resetLeftMeter() {
		BaseApplication.getVehicleProfile().leftMeter.reset();
	}

	void resetRightMeter() {
		BaseApplication.getVehicleProfile().rightMeter.reset();
	}

	void resetMaxValues() { // resets max values of both dials
		rightData.resetExtremes();
		leftData.resetExtremes();
	}
}
