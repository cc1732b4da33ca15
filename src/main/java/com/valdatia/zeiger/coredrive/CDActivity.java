/*
 * Single-gauge screen that shows one selected data type on a clock face, next to a list of all
 * types with the current one highlighted. DataTypeManager holds the current type and calls
 * onCurrentChanged, which refreshes the list and the clock face and stores the type id in
 * preferences under "cdsolo" plus the car name; onCreate reads it back. The activity registers for
 * Bluetooth connection callbacks and unregisters when finishing. The multi button hands over to
 * CDMultiActivity and passes along the elapsed demo time. When GeneralPrefs.elmEnabled is set and
 * the "prem" extra is false, a timer closes the screen once 60 s in total have passed across both
 * screens.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;

import app.application.BaseApplication;
import app.bluetooth.ConnectionCallback;
import app.car.CarObject;
import app.clock.AnimatedGauge;
import app.gauge3.GaugeItem;
import app.link.WaitDialog;
import app.prefs.PrefRegistry.CdPrefs;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.ui.BaseActivity;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Typography;

import java.util.List;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;

public class CDActivity extends BaseActivity implements ConnectionCallback, DataTypeManager.CurrentTypeListener {

	DataTypeManager presenter;
	CDZifferblatt clockFace;
	DataTypeRegistry dataModel;
	DataTypeAdapter adapter;
	ListView listView;
	Handler timerHandler;
	TextView selectedView = null;
	/**
	 * sessionStart stays -1 when the timer is not armed; demoElapsed holds the time carried in
	 * from the other screen.
	 */
	long sessionStart = -1;
	long demoElapsed = 0;
	WaitDialog progressDialog;
	boolean switching = false;

	@Override
	public void onCarChanged(CarObject car) {
		// Setting the current type again makes the manager re-run its listener, so the views
		// follow the new car.
		presenter.setCurrentDataType(presenter.getCurrentDataType()); // update views
	}

	@Override
	public void onConnecting() {
		if (progressDialog != null) progressDialog.dismiss();
		// The readings of the current type are reset so no stale values show while the link is
		// rebuilt.
		presenter.resetCurrent();

		// In continuous mode the link rebuilds itself without the screen's request, so the screen closes.
		if (BaseApplication.getBluetoothManager().isEnabled()) finish();
	}

	@Override
	public void onDisconnected() {
		// Kept so that reconnecting, connecting or finishing can dismiss it.
		progressDialog = new WaitDialog(this, 0.05F, 0.05F);
		presenter.resetCurrent();
	}

	@Override
	public void onReconnecting() {
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	public void onCurrentChanged(AnimatedGauge dataType) {
		adapter.notifyDataSetChanged();
		clockFace.setDatenTyp(dataType);

		// The current type is assumed to be a GaugeItem; its numeric type is stored as a string
		// and parsed back in onCreate.
		GaugeItem gaugeDataType = (GaugeItem) dataType;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		String key = "cdsolo" + BaseApplication.getBluetoothManager().getCurrentCar().getName();
		editor.putString(key, Integer.toString(gaugeDataType.getType()));
		editor.apply();
	}

	@Override
	public void onConnectionStateChanged(ConnectionState connected) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(Layouts.cdLayout);

		// Layout Objekte bekommen
		if (DisplayInfo.isSmallScreen()) {
			View dvh = findViewById(Ids.demoHint);
			dvh.setVisibility(View.VISIBLE);
			TextView dvht = (TextView)dvh.findViewById(Ids.demoHintText);

			dvht.setText(Strings.demoText);
			Typography.applyDefaultTextStyle(dvht);
		}

		findViewById(Ids.soloMenuButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPrepareOptionsMenu(null); // menu wird übernommen
			}
		});

		findViewById(Ids.multiButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BaseApplication.getBluetoothManager().stopPolling();
				SoundPlayer.playClick();

				// weiter zur Mulitversion
				Intent intent = new Intent(CDActivity.this, CDMultiActivity.class);
				intent.putExtra("prem", getIntent().getBooleanExtra("prem", false));
				// Example: 20,000 ms carried in plus 15,000 ms here passes 35,000, so the next
				// screen's timer fires after the remaining 25,000 ms.
				intent.putExtra("demoTimerTime", demoElapsed + (System.currentTimeMillis() - sessionStart));
				// With switching set, onPause does not reset CdPrefs.multiOrSolo to false on this
				// planned exit.
				switching = true;
				finish();
				startActivity(intent);
			}
		});

		clockFace = (CDZifferblatt)findViewById(Ids.clockFace);

		clockFace.setOnZifferblattClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.selectNext();
			}
		});

		clockFace.setOnMaxResetListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.getCurrentDataType().resetExtremes();
			}
		});

		dataModel = new DataTypeRegistry(this, BaseApplication.getBluetoothManager().getCurrentCar());
		presenter = new DataTypeManager(this, dataModel);
		presenter.setListener(this);

		adapter = new DataTypeAdapter(this, Layouts.listItem, android.R.id.text1, presenter.getDataTypes());

		listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				GaugeItem item = (GaugeItem)parent.getItemAtPosition(position);
				presenter.setCurrentDataType(item);
			}
		});

		BaseApplication.getBluetoothManager().registerListener(this);

		// start value from preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String key = "cdsolo" + BaseApplication.getBluetoothManager().getCurrentCar().getName();
		String val = prefs.getString(key, null);
		if (val != null) {
			// An unknown stored id falls back to the first type; with nothing stored, the first
			// type is used only when the list is not empty.
			GaugeItem item = dataModel.findDisplayTypeById(Integer.valueOf(val));
			if (item != null) presenter.setCurrentDataType(item);
			else presenter.setCurrentDataType(dataModel.displayTypes.get(0)); // first item in list
		} else if (dataModel.displayTypes.size() > 0) presenter.setCurrentDataType(dataModel.displayTypes.get(0));

		if (GeneralPrefs.elmEnabled.getValue() && !getIntent().getBooleanExtra("prem", false)) {
			timerHandler = new Handler() {
				public void handleMessage(Message msg) {
					finish();
					GeneralPrefs.elmPopup.setValue(true);
				}
			};

			demoElapsed = getIntent().getLongExtra("demoTimerTime", 0);
			// The delay is what remains of 60,000 ms, e.g. 60,000 − 35,000 = 25,000 ms; the
			// handler then finishes the screen and sets elmPopup.
			timerHandler.sendEmptyMessageDelayed(0, 60000L - demoElapsed);
			sessionStart = System.currentTimeMillis();
		}
	}

	@Override
	protected void onPause() {
		// Cleanup runs only on a final pause, so a pause such as opening the custom menu keeps
		// listener and polling.
		if (isFinishing()) {
			if (progressDialog != null) progressDialog.dismiss();
			presenter.refresh();
			BaseApplication.getBluetoothManager().unregisterListener(this);
			BaseApplication.getBluetoothManager().stopPolling();

			// Leaving other than by switching sets it false; the multi screen sets it true on
			// back.
			if (!switching) CdPrefs.multiOrSolo.setValue(false);

			if (timerHandler != null) timerHandler.removeMessages(0);
		}

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SoundPlayer.playClick();
		CustomMenuActivity.launch(this, Menus.options);
		return false; // so wird kein Standardmenü aufgebaut
	}

	@Override
	protected void onResume() {
		super.onResume();
		presenter.setCurrentDataType(presenter.getCurrentDataType()); // update views
	}

	private class DataTypeAdapter extends ArrayAdapter {

		final int highlightColor;
		ColorStateList defaultColors = null;

		@SuppressWarnings("unchecked")
		public DataTypeAdapter(Context context, int resource, int textViewResourceId, List list) {
			super(context, resource, textViewResourceId, list);
			highlightColor = context.getResources().getColor(Colors.highlight);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowview = super.getView(position, convertView, parent);
			TextView textView = rowview.findViewById(android.R.id.text1);
			Typography.applyRegularText(textView, 0.055F);
			// Default colours are taken once from a freshly inflated row, so a recycled row that
			// was highlighted can be restored.
			if (convertView == null && defaultColors == null) defaultColors = textView.getTextColors();

			ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
			// Row height is twice the text size, e.g. 40 px for 20 px text.
			layoutParams.height = (int)(textView.getTextSize() * 2.0f);
			textView.setLayoutParams(layoutParams);

			// aktuelles Element farbig hervorheben
			if (getItem(position) == presenter.getCurrentDataType()) {
				selectedView = textView;
				textView.setTextColor(highlightColor);
			} else if (defaultColors != null) {
				textView.setTextColor(defaultColors);
			}
			return rowview;
		}
	}
}
