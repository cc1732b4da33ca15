/*
 * Activity that shows the consumption dial and the trip panel. Each reading arrives through
 * onDeviceLost, which advances the trip panel and feeds the periodic sampler; the sampler calls
 * back onSampled, which pushes values into all six gauges. The mode button swaps the dial between
 * the four consumption gauges and the two CO2 gauges, and only the shown gauge is set on the dial.
 * Connection callbacks reset the sampler, gauges and trip timestamp, and onPause saves the trip
 * and detaches listeners only when finishing.
 */
package com.valdatia.zeiger.fueldrive;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.link.WaitDialog;
import app.obd.VehicleReading;
import app.prefs.PrefRegistry;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;
import app.sampling.PeriodicSampler;
import app.settings.SettingsManager;
import app.ui.BaseActivity;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Typography;

/**
 * Verbrauchsanzeige.
 */
public class FuelDrive extends BaseActivity implements ConnectionCallback,
		DeviceListener, PeriodicSampler.SampleListener, SettingsManager.ChangeListener {

	WaitDialog progressDialog;
	FDZifferblatt dial;
	TripPanel tripPanel;
	PeriodicSampler sampler;

	/**
	 * True while the CO2 gauges are shown; it decides which model a dial tap toggles and which
	 * gauge set the mode button picks next.
	 */
	boolean altDisplay = false;

	/**
	 * The index order matters to onSampled and showConsumptionGauge: 0 FuelEconomyGauge, 1
	 * AscendingFuelScale, 2 DescendingFuelScale, 3 FuelRangeGauge.
	 */
	final BaseGauge[] consumptionGauges = new BaseGauge[4];
	/**
	 * 0 is the per-distance Co2Gauge and 1 the per-time Co2RateGauge.
	 */
	final BaseGauge[] co2Gauges = new BaseGauge[2];

	Handler timeoutHandler;
	private static final int[] requestIds = new int[] { 11 };

	@Override
	public void onDeviceFound(VehicleReading reading) {
	}

	@Override
	public void onConnecting() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (BaseApplication.getBluetoothManager().isReady())
			finish();

		// Starting over clears the sampler and every needle. Zeroing the trip timestamp keeps the
		// time spent without a connection out of the trip totals.
		sampler.reset();

		consumptionGauges[0].syncValue();
		consumptionGauges[1].syncValue();
		consumptionGauges[2].syncValue();
		consumptionGauges[3].syncValue();
		
		co2Gauges[0].syncValue();
		co2Gauges[1].syncValue();

		tripPanel.resetTimestamp();
	}

	@Override
	public void onDisconnected() {
		sampler.reset();

		consumptionGauges[0].syncValue();
		consumptionGauges[1].syncValue();
		consumptionGauges[2].syncValue();
		consumptionGauges[3].syncValue();
		
		co2Gauges[0].syncValue();
		co2Gauges[1].syncValue();

		tripPanel.resetTimestamp();
		progressDialog = new WaitDialog(this, 0.05F, 0.05F);
	}
	
	@Override
	public void onReconnecting() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCarChanged(CarObject car) {
		applyData(car);
	}

	void requestPermissionsIfNeeded() {
		if (BaseApplication.getLicenseLevel() != BaseApplication.LicenseLevel.LOCKED)
			BaseApplication.getBluetoothManager().requestPermissions(this, requestIds, null);
	}

	void applyData(CarObject car) {
		tripPanel.setFuelScale(car.getScale());
		
		BaseGauge.petrol = car.isPetrol();
		if (car.isFuelDataValid()) {
			// The sampler settings depend on whether the car's fuel data is valid: 19 and 100 when
			// valid, 7 and 200 otherwise; onCreate starts with the first pair.
			sampler.configure(19, 100);
		} else {
			sampler.configure(7, 200);
		}
	}

	void showCo2Gauge(int which) {
		// Any index other than 16 selects the CO2 rate gauge.
		if (which == 16) {
			dial.setDatenTyp(co2Gauges[0]);
		} else {
			dial.setDatenTyp(co2Gauges[1]);
		}
	}

	void showConsumptionGauge(int which) {
		// Indices 13 to 15 pick gauges 1 to 3; any other index, e.g. 12, falls back to the economy
		// gauge.
		switch (which) {
		case 13:
			dial.setDatenTyp(consumptionGauges[1]);
			break;

		case 14:
			dial.setDatenTyp(consumptionGauges[2]);
			break;

		case 15:
			dial.setDatenTyp(consumptionGauges[3]);
			break;

		default:
			dial.setDatenTyp(consumptionGauges[0]);
			break;
		}
	}

	@Override
	public void onConnectionStateChanged(ConnectionCallback.ConnectionState state) {
	}

	@Override
	public void onSettingChanged(String key) {
		if (key.equals("pref_Verbrauch_Benzin")) {
			showConsumptionGauge(BaseApplication.getVehicleProfile().fuelModel
					.getSelectedIndex());
		} else if (key.equals("pref_Verbrauch_Co2")) {
			showCo2Gauge(BaseApplication.getVehicleProfile().flowModel.getSelectedIndex());
		} else if (key.equals("pref_Strecke")) {
			tripPanel.updateSummary();
		}
		// The panel text is refreshed for every key, not only for the three handled above.
		tripPanel.refreshViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(Layouts.fueldrive);

		if (DisplayInfo.isSmallScreen()) {
			View hintPanel = findViewById(Ids.hintPanel);
			hintPanel.setVisibility(View.VISIBLE);
			TextView hintText = (TextView) hintPanel.findViewById(Ids.hintText);
			hintText.setText(Strings.hint);
			Typography.applyDefaultTextStyle(hintText);
		}

		findViewById(Ids.menuButton).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onPrepareOptionsMenu(null);
			}
		});

		dial = (FDZifferblatt) findViewById(Ids.zifferblatt);
		// panel depends on layout
		tripPanel = new TripPanel(dial);

		dial.setOnZifferblattClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In CO2 mode a dial tap toggles the flow model, otherwise the fuel model.
				if (altDisplay)
					BaseApplication.getVehicleProfile().flowModel.toggle();
				else
					BaseApplication.getVehicleProfile().fuelModel.toggle();
			}
		});

		dial.setOnMaxResetListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Max reset clears the extremes on all six gauges, not only on the one shown.
				consumptionGauges[0].resetExtremes();
				consumptionGauges[1].resetExtremes();
				consumptionGauges[2].resetExtremes();
				consumptionGauges[3].resetExtremes();

				co2Gauges[0].resetExtremes();
				co2Gauges[1].resetExtremes();
			}
		});

		final Button button = (Button) findViewById(Ids.modeButton);
		button.setText(Strings.co2Label);
		Typography.applyRegularText(button, 0.064f);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundPlayer.playClick();

				if (altDisplay) {
					altDisplay = false;
					button.setText(Strings.co2Label);
					showConsumptionGauge(BaseApplication.getVehicleProfile().fuelModel
							.getSelectedIndex());
					tripPanel.setAltMode(altDisplay);
				} else {
					altDisplay = true;
					button.setText(Strings.fuelLabel);
					showCo2Gauge(BaseApplication.getVehicleProfile().flowModel
							.getSelectedIndex());
					tripPanel.setAltMode(altDisplay);
				}
			}
		});

		BaseApplication.getVehicleProfile().addListener(this);
		BaseApplication.getBluetoothManager().addDeviceListener(this);
		BaseApplication.setSuspended(true);
		
		// Nothing here clears the static cap flag, so it stays set once the preference was on.
		if (PrefRegistry.GeneralPrefs.bmwEnabled.getValue()) {
			BaseGauge.economyCapped = true;
		}

		sampler = new PeriodicSampler(19, 100, this);

		// The gauges must exist before showConsumptionGauge below and before any connection or
		// sample callback reaches them.
		consumptionGauges[0] = new FuelEconomyGauge();
		consumptionGauges[1] = new AscendingFuelScale();
		consumptionGauges[2] = new DescendingFuelScale();
		consumptionGauges[3] = new FuelRangeGauge();
		
		co2Gauges[0] = new Co2Gauge();
		co2Gauges[1] = new Co2RateGauge();

		showConsumptionGauge(BaseApplication.getVehicleProfile().fuelModel.getSelectedIndex());
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Loading the saved trip refreshes the panel, which reads the dial's gauge set just above.
		tripPanel.loadState(sp);
		
		if (BaseApplication.getBluetoothManager().hasCarObject())
			applyData(BaseApplication.getBluetoothManager().getCarObject());

		requestPermissionsIfNeeded();
		
		if (PrefRegistry.GeneralPrefs.elmEnabled.getValue() && !getIntent().getBooleanExtra("prem", false)) {
			// When the preference is on and the intent carries no true prem extra, a delayed
			// message finishes the screen and sets the popup preference; onPause removes a pending
			// one.
			timeoutHandler = new Handler() {
				@Override public void handleMessage(Message msg) {
					finish();
					PrefRegistry.GeneralPrefs.elmPopup.setValue(true);
				}
			};

			// Nach 60 Sekunden beenden.
			timeoutHandler.sendEmptyMessageDelayed(0, 60000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleanup runs only when finishing, so a pause for another activity keeps the trip,
		// listeners and sampler alive.
		if (isFinishing()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			tripPanel.saveState(sp);
			tripPanel.unregisterListener();

			BaseApplication.getVehicleProfile().removeListener(this);

			consumptionGauges[0].detachListener();
			consumptionGauges[1].detachListener();
			consumptionGauges[2].detachListener();
			consumptionGauges[3].detachListener();
			
			co2Gauges[0].detachListener();
			co2Gauges[1].detachListener();

			BaseApplication.getBluetoothManager().stopScanning();
			sampler.reset();
			BaseApplication.getBluetoothManager().removeDeviceListener(this);
			BaseApplication.setSuspended(false);
			
			if (timeoutHandler != null) {
				timeoutHandler.removeMessages(0);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SoundPlayer.playClick();
		CustomMenuActivity.launch(this, Menus.fueldrive);
		return false;
	}

	@Override protected void onResume() {
		super.onResume();

		if (BaseApplication.getBluetoothManager().hasCarObject())
			tripPanel.setFuelScale(BaseApplication.getBluetoothManager().getCarObject().getScale());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The key acts as a one-shot reset request; it is removed before the trip is cleared so
		// that it acts only once.
		if (sp.contains("pref_fd_ges_reset")) {
			sp.edit().remove("pref_fd_ges_reset").commit();
			tripPanel.reset();
		}
	}

	@Override
	public void onSampled(double consumption, double flow) {
		// Unusable consumption sends -1 to the economy and per-distance CO2 gauges, which then
		// show a dash, and 0 to gauges 2 and 3.
		if (Double.isNaN(consumption) || Double.isInfinite(consumption)) {
			consumptionGauges[0].setValue2(-1.0);
			consumptionGauges[2].setValue2(0.0);
			consumptionGauges[3].setValue2(0.0);
			co2Gauges[0].setValue2(-1.0);
		} else {
			consumptionGauges[0].setValue2(consumption);
			consumptionGauges[2].setValue2(BaseApplication.getVehicleProfile().fuelModel.getRateFor(consumption));
			// The range gauge gets 100 divided by consumption, e.g. 8 gives 12.5. A consumption of
			// 0 gives infinity here, which FuelRangeGauge pins at its 24+ end.
			consumptionGauges[3].setValue2(100.0 / consumption);
			co2Gauges[0].setValue2(BaseApplication.getVehicleProfile().flowModel.getCo2ForSpeed(consumption, BaseGauge.petrol));
		}

		// The flow-based gauges are updated on every sample, even when the consumption is
		// unusable.
		co2Gauges[1].setValue2(BaseApplication.getVehicleProfile().flowModel.getCo2ForFlow(flow, BaseGauge.petrol));
		consumptionGauges[1].setValue2(flow);
	}

	@Override
	public void onDeviceLost(VehicleReading reading) {
		double consumption = reading.getConsumptionL100km();
		double flow = reading.getConsumptionLph();
		
		// Wenn sich am Auto etwas bewegt.
		if ((reading.getSpeedKmh() > 0) || (flow > 0)) {
			// While the car stands still the timestamp is cleared, so the standing time is not
			// counted and the first moving reading only sets a new baseline.
			tripPanel.update(reading.getTimestamp(), reading.getSpeedKmh(), flow);
		} else
			tripPanel.resetTimestamp();

		sampler.addSample(consumption, flow, reading.getTimestamp());
	}
}
