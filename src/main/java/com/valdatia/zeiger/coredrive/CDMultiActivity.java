/*
 * Six-slot gauge screen in which each MultiView slot shows one GaugeItem. updateDisplay collects
 * the ids of all slot types into two sets and restarts Bluetooth polling with them; the readings
 * come back through onDeviceFound and onDeviceLost, which fan out to every slot. refreshHandler
 * message 0 redraws the slots every 20 ms and message 1 runs updateDisplay; onResume schedules
 * both and onPause removes both and stops polling. The slot choice is saved on finishing as six
 * semicolon-separated ids under "cdmulti" plus the car name and loaded in onCreate. The demo timer
 * and the "prem" and "demoTimerTime" extras work as in CDActivity.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.valdatia.basic.customMenu.CustomMenuActivity;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.gauge3.GaugeItem;
import app.link.WaitDialog;
import app.obd.VehicleReading;
import app.prefs.PrefRegistry.CdPrefs;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.ui.BaseActivity;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import res.Ids;
import res.Layouts;
import res.Menus;

public class CDMultiActivity extends BaseActivity implements ValueSelectorView.SelectionListener, DeviceListener,
		ConnectionCallback {

	DataTypeRegistry dataModel;
	CarObject profile;
	Handler timerHandler;
	long sessionStart = -1;
	long demoElapsed = 0;
	WaitDialog progressDialog;

	/**
	 * Fixed at six; every loop and fan-out below indexes all six, so each must be found in both
	 * layouts.
	 */
	MultiView[] views = new MultiView[6];

	/* all views are redrawn every 20ms -> 50 fps */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				views[0].invalidate();
				views[1].invalidate();
				views[2].invalidate();
				views[3].invalidate();
				views[4].invalidate();
				views[5].invalidate();

				// The message reschedules itself, so redrawing continues until onPause removes
				// message 0.
				refreshHandler.sendEmptyMessageDelayed(0, 20);
			} else updateDisplay();
		}
	};

	boolean firstResume = true;

	private void updateDisplay() {
		// Polling is stopped before the id sets change and restarted with the new sets at the end.
		BaseApplication.getBluetoothManager().stopPolling();

		Set<Integer> pids = new HashSet<>();
		Set<Integer> extlinpids = new HashSet<>();

		for (int i = 0; i < 6; i++) {
			GaugeItem dt = views[i].dataType;
			if (dt != null) {
				dt.collectIds(pids, extlinpids);
			}
		}

		for (int i = 0; i < 6; i++) {
			views[i].reset();
			// Every slot gets setMittelung(1) when at least one id landed in pids, otherwise 3,
			// whatever its own type is.
			if (pids.size() > 0) views[i].setMittelung(1);
			else views[i].setMittelung(3);
		}

		BaseApplication.getBluetoothManager().startPolling(this, toIntArray(pids), toIntArray(extlinpids));
	}

	public int[] toIntArray(Set<Integer> setOfInts) {
		int size = setOfInts.size();
		int[] ret = new int[size];
		int i = 0;
		// Copies in the set's iteration order, which HashSet leaves undefined; an empty set gives
		// an empty array.
		for (Iterator<Integer> iterator = setOfInts.iterator(); iterator.hasNext(); i++) ret[i] = iterator.next();
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DisplayInfo.isSmallScreen()) setContentView(Layouts.multiLayoutSmall);
		else setContentView(Layouts.multiLayoutLarge);

		findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundPlayer.playClick();
				onBackPressed();
			}
		});

		findViewById(Ids.soloButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundPlayer.playClick();
				// zurück zur Soloversion
				Intent intent = new Intent(CDMultiActivity.this, CDActivity.class);
				intent.putExtra("prem", getIntent().getBooleanExtra("prem", false));
				// Same hand-off as in the solo screen: the time carried in plus the time spent
				// here.
				intent.putExtra("demoTimerTime", demoElapsed + (System.currentTimeMillis() - sessionStart));
				startActivity(intent);
				finish();
			}
		});

		findViewById(Ids.multiMenuButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrepareOptionsMenu(null); // menu wird übernommen
			}
		});

		views[0] = findViewById(Ids.multiView1);
		views[1] = findViewById(Ids.multiView2);
		views[2] = findViewById(Ids.multiView3);
		views[3] = findViewById(Ids.multiView4);
		views[4] = findViewById(Ids.multiView5);
		views[5] = findViewById(Ids.multiView6);

		View.OnClickListener mvClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewPicker((MultiView)v);
			}
		};

		dataModel = new DataTypeRegistry(this, BaseApplication.getBluetoothManager().getCurrentCar());
		// Kept so saveSelection writes under the car that was current at creation.
		profile = BaseApplication.getBluetoothManager().getCurrentCar();

		// Set views
		int[] types = loadSelection(profile);
		for (int i = 0; i < 6; i++) {
			views[i].setOnClickListener(mvClickListener);

			if (types == null) {
				// With nothing saved, the first six registry types fill the slots and the
				// remaining slots get null.
				if (i < dataModel.allTypes.size()) views[i].setDataType(dataModel.allTypes.get(i));
				else views[i].setDataType(null);
			} else {
				// Saved ids are resolved with findTypeById; slots beyond the saved count get null.
				if (i < types.length) views[i].setDataType(dataModel.findTypeById(types[i]));
				else views[i].setDataType(null);
			}
		}

		BaseApplication.getBluetoothManager().registerListener(this);

		if (GeneralPrefs.elmEnabled.getValue() && !getIntent().getBooleanExtra("prem", false)) {
			timerHandler = new Handler() {
				public void handleMessage(Message msg) {
					finish();
					GeneralPrefs.elmPopup.setValue(true);
				}
			};

			demoElapsed = getIntent().getLongExtra("demoTimerTime", 0);
			timerHandler.sendEmptyMessageDelayed(0, 60000L - demoElapsed);
			sessionStart = System.currentTimeMillis();
		}
	}

	/* view selector opened for slot */
	void showViewPicker(MultiView multiView) {
		// Works on a clone so the removals leave the registry list intact; the picker then offers
		// only types not shown in any slot.
		ArrayList<GaugeItem> types = (ArrayList<GaugeItem>)dataModel.allTypes.clone();
		ViewGroup container = findViewById(Ids.selectorContainer);

		types.remove(views[0].dataType);
		types.remove(views[1].dataType);
		types.remove(views[2].dataType);
		types.remove(views[3].dataType);
		types.remove(views[4].dataType);
		types.remove(views[5].dataType);

		ValueSelectorView valueSelector = new ValueSelectorView(this, types, this, multiView);
		container.addView(valueSelector);
	}

	/* value selected, apply to view */
	@Override
	public void onDataTypeSelected(GaugeItem dataType, MultiView tagView) {
		// A null choice leaves the slot as it was and does not restart polling.
		if (dataType == null) return;

		tagView.setDataType(dataType);
		updateDisplay();
	}

	private int[] loadSelection(CarObject car) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String key = "cdmulti" + car.getName();
		String val = prefs.getString(key, null);

		if (val == null) return null;
		// "12;7;0;0;3;5" yields six ints; a non-numeric token makes Integer.valueOf throw
		// NumberFormatException.
		final String[] tokens = val.split(";");
		int size = tokens.length;
		int[] result = new int[size];

		for (int i = 0; i < size; i++) result[i] = Integer.valueOf(tokens[i]);
		return result;
	}

	/* store new view selection */
	private void saveSelection(CarObject car) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		String key = "cdmulti" + car.getName();
		// Empty slots are written as "0", so the string always holds six tokens.
		String val = (views[0].dataType != null? Integer.toString(views[0].dataType.getType()) : "0") + ";"
				+ (views[1].dataType != null? Integer.toString(views[1].dataType.getType()) : "0") + ";"
				+ (views[2].dataType != null? Integer.toString(views[2].dataType.getType()) : "0") + ";"
				+ (views[3].dataType != null? Integer.toString(views[3].dataType.getType()) : "0") + ";"
				+ (views[4].dataType != null? Integer.toString(views[4].dataType.getType()) : "0") + ";"
				+ (views[5].dataType != null? Integer.toString(views[5].dataType.getType()) : "0");
		editor.putString(key, val);
		editor.apply();
	}

	@Override
	public void onConnectionStateChanged(ConnectionState connected) {}

	@Override
	public void onDeviceFound(VehicleReading event) {
		views[0].onDeviceFound(event);
		views[1].onDeviceFound(event);
		views[2].onDeviceFound(event);
		views[3].onDeviceFound(event);
		views[4].onDeviceFound(event);
		views[5].onDeviceFound(event);
	}

	@Override
	public void onDeviceLost(VehicleReading event) {
		views[0].onDeviceLost(event);
		views[1].onDeviceLost(event);
		views[2].onDeviceLost(event);
		views[3].onDeviceLost(event);
		views[4].onDeviceLost(event);
		views[5].onDeviceLost(event);
	}

	@Override
	public void onConnecting() {
		if (progressDialog != null) progressDialog.dismiss();
		views[0].reset();
		views[1].reset();
		views[2].reset();
		views[3].reset();
		views[4].reset();
		views[5].reset();

		// As in the solo screen, the screen closes when the link rebuilds itself in continuous
		// mode.
		if (BaseApplication.getBluetoothManager().isEnabled()) finish();
	}

	@Override
	public void onDisconnected() {
		progressDialog = new WaitDialog(this, 0.05F, 0.05F);
		views[0].reset();
		views[1].reset();
		views[2].reset();
		views[3].reset();
		views[4].reset();
		views[5].reset();
	}

	@Override
	public void onReconnecting() {
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void onCarChanged(CarObject car) {
		updateDisplay();
	}

	@Override
	public void onBackPressed() {
		// Set true here; the solo screen sets it false when it is left other than by switching.
		CdPrefs.multiOrSolo.setValue(true);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing both messages ends the redraw loop and any pending poll restart; onResume
		// schedules them again.
		refreshHandler.removeMessages(0);
		refreshHandler.removeMessages(1);
		BaseApplication.getBluetoothManager().stopPolling();

		if (isFinishing()) {
			if (progressDialog != null) progressDialog.dismiss();
			saveSelection(profile);
			BaseApplication.getBluetoothManager().unregisterListener(this);

			if (timerHandler != null) timerHandler.removeMessages(0);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SoundPlayer.playClick();
		CustomMenuActivity.launch(this, Menus.options);
		return false; // so wird kein Standartmenü aufgebaut
	}

	@Override
	protected void onResume() {
		super.onResume();

		// update display of views
		for (MultiView s : views) {
			// Setting each slot's own type again refreshes its display after the pause.
			s.setDataType(s.dataType);
		}

		refreshHandler.sendEmptyMessageDelayed(0, 50); // start redrawing after 50 ms
		if (firstResume) {
			firstResume = false;
			// Redrawing starts at 50 ms; the first poll start waits 300 ms after creation and 100
			// ms on later resumes.
			refreshHandler.sendEmptyMessageDelayed(1, 300);
		} else refreshHandler.sendEmptyMessageDelayed(1, 100);
	}
}
