/*
 * Guides vehicle identification through a series of BasePage steps shown one at a time in a single
 * container, then stores the result. A shared DetectionState is handed to the pages, which fill in
 * brand, engine, gearbox and so on. That state starts with the FIN, PID support and protocol taken
 * from the launching intent. The back and next buttons forward to the current page's onBack and
 * onConfirm, and the next button is relabelled with each page's title. submitAndFinish saves the
 * state, makes the saved car current, can upload it, and closes the activity; the activity also
 * closes once the connection leaves its two connected states.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.CrashLogger;
import app.car.CarObject;
import app.car.PidSupport;
import app.ralroto.ui.BasePage;
import app.ralroto.ui.LicenseStatusPage;
import app.ralroto.ui.ManualInputPage;
import app.ralroto.ui.VehicleDataPage;
import app.ralroto.ui.WheelSelectionPage;
import app.enginedata.EngineSpec;
import app.prefs.PrefRegistry;
import com.valdatia.bmw.R;
import transmission.TransmissionTable;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;
import app.vehicle.db.VehicleDatabase;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activity zur Fahrzeugerkennung, führt über mehrere Seiten durch die Erkennung.
 */
public class Erkennung extends BaseActivity implements ConnectionCallback {
	/**
	 * Mutable result shared by reference with every page; -1 marks a model, year, engine size or
	 * engine id not chosen yet.
	 */
	public static final class DetectionState {
		public boolean valid = false;
		public String brand = "";
		public int modelId = -1;
		public int year = -1;
		public int engineSize = -1;
		/** 1 petrol, 2 diesel */
		public int fuelType = 1;
		public EngineSpec engine = null;
		public String variant = "";
		public TransmissionTable.TransmissionInfo gearbox = null;
		/** zum Speichern verwendet */
		public int engineId = -1;
		public String infoText = "";
		public String fin = "";
		public int protocol = 0;

		public PidSupport pids;
		public boolean sent = false;

		/**
		 * Requires engine to be set. powerPs divided by 1.359622 converts PS to kW before the
		 * profile's power unit formats it, e.g. 136 PS gives about 100.03 kW, so infoText reads
		 * brand, variant, a dash and that power string.
		 */
		public void updateInfoText() {
			float power = (float) (engine.powerPs / 1.359622);
			String p = BaseApplication.getVehicleProfile().powerUnit.format(power) + " " + BaseApplication.getVehicleProfile().powerUnit.getUnitName();
			infoText = brand + " " + variant + " - " + p;
		}

		/**
		 * Stores the selection under the FIN and makes the car object read back from the database,
		 * with the detected PID support attached, the Bluetooth manager's current car. Without an
		 * engine, carId is 0 and engineId keeps its earlier value, -1 unless set elsewhere; auto
		 * is 1 only for an automatic gearbox.
		 */
		public void sendToDongle() {
			int auto = 0;
			int carId;

			if (engine != null) {
				engineId = engine.displacement;
				carId = engine.carId;
			} else {
				engineSize = 0;
				carId = 0;
			}
			if (gearbox != null) {
				auto = gearbox.automatic ? 1 : 0;
				// Getriebewert hat Vorrang vor dem Motorwert
				carId = gearbox.engineId;
			}

			VehicleDatabase.saveVehicle(fin, year, carId, auto, infoText, fuelType, engineId);

			CarObject obj = VehicleDatabase.loadVehicle(fin, BaseApplication.getAppContext());
			obj.setPidSupport(pids);
			BaseApplication.getBluetoothManager().setCarObject(obj);
		}
	}

	// views
	LinearLayout stepContainer;
	Button nextButton;
	CarObject vehicleInfo;

	// pages
	BasePage connectStep, scanStep, manualStep, noDongleStep, currentStep;
	DetectionState state = new DetectionState();

	@Override
	public void onBackPressed() {
		if (currentStep != null)
			currentStep.onBack();
	}

	/**
	 * The new page is refreshed before its title is read, and an empty title disables the next
	 * button. The container holds one page view at a time, so the old view is removed before the
	 * new one is added.
	 */
	void showStep(BasePage page) {
		if (currentStep != null)
			currentStep.onShow();
		currentStep = page;
		currentStep.onRefresh();
		String title = currentStep.getTitle();
		nextButton.setText(title);
		if (title == "")
			nextButton.setEnabled(false);
		else
			nextButton.setEnabled(true);
		stepContainer.removeAllViews();

		View v = currentStep.getView();
		stepContainer.addView(v);
		stepContainer.invalidate();
	}

	public void selectConnectStep() {
		showStep(connectStep);
	}

	public void selectScanStep() {
		showStep(scanStep);
	}

	public void selectManualStep() {
		showStep(manualStep);
	}

	public void selectNoDongleStep() {
		showStep(noDongleStep);
	}

	/**
	 * The database save always happens; the upload runs only while the elmEnabled preference is
	 * false.
	 */
	public void submitAndFinish() {
		state.sendToDongle();
		if(!PrefRegistry.GeneralPrefs.elmEnabled.getValue()){
			new VehicleUploadTask(getApplicationContext()).execute(state);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// A missing extras bundle or findekfin string is a hard error. An empty FIN falls back to
		// fz1 so saving still has a key.
		Bundle e = getIntent().getExtras();
		if (e == null) {
			throw new IllegalArgumentException("FinDek Intent hat kein Bundle");
		} else {
			String fin = e.getString("findekfin");
			if(fin == null) throw new IllegalArgumentException("FinDek Intent hat keinen String");
			if (fin.isEmpty()) {
				fin = "fz1";
			}
			state.fin = fin;
			state.pids = (PidSupport) e.getSerializable("pids");
			state.protocol = e.getInt("protok");
		};

		// Must be non-null here, since its display name is read a few lines below.
		vehicleInfo = BaseApplication.getBluetoothManager().getCarObject();

		setContentView(R.layout.erkennung);
		stepContainer = (LinearLayout) findViewById(R.id.step_container);
		((TextView)findViewById(R.id.vehicle_name)).setText(vehicleInfo.getDisplayName());
		Typography.applyTextSize(findViewById(R.id.vehicle_name), 0.053f);

		((ImageButton) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (currentStep != null)
					currentStep.onBack();
				SoundPlayer.playClick();
			}});

		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setEnabled(false);
		Typography.applyTextSize(nextButton, 0.064f);
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (currentStep != null)
					currentStep.onConfirm();
				SoundPlayer.playClick();
			}});

		// When elmEnabled is true the connect and scan pages are never built, and the manual page
		// opens first. Otherwise the scan page opens when bmwEnabled is set, else the connect
		// page.
		boolean noElm = PrefRegistry.GeneralPrefs.elmEnabled.getValue();
		
		if (!noElm) {
			// pages

			connectStep = new LicenseStatusPage(this, stepContainer);

			scanStep = new WheelSelectionPage(this, state, stepContainer);

		}

		manualStep = new VehicleDataPage(this, vehicleInfo, stepContainer, state);
		noDongleStep = new ManualInputPage(this, stepContainer, state);

		if (PrefRegistry.GeneralPrefs.bmwEnabled.getValue() && !noElm) {
			showStep(scanStep);
		} else if (noElm) {
			showStep(manualStep);
		} else {
			showStep(connectStep);
		}
		BaseApplication.getBluetoothManager().addConnectionCallback(this);
	}

	@Override
	protected void onDestroy() {
		CrashLogger.loggingEnabled=false;
		// connectStep and scanStep stay null when elmEnabled was set; manualStep and noDongleStep
		// are built on every onCreate path that gets this far.
		if (connectStep != null)
			connectStep.detach();
		if (scanStep != null)
			scanStep.detach();
		manualStep.detach();
		noDongleStep.detach();
		BaseApplication.getBluetoothManager().removeConnectionCallback(this);
		super.onDestroy();
	}

	@Override
	public void onConnectionStateChanged(ConnectionState s) {
		// Any state other than the two connected ones closes the activity.
		if (s != ConnectionState.verbunden_motor_an && s != ConnectionState.verbunden_motor_aus) {
			finish();
			return;
		}
	}

	@Override
	public void onCarChanged(CarObject s) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onReconnecting() {
	}

	@Override
	public void onConnecting() {
	}
}
