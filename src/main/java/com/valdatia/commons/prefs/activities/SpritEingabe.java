/*
 * A dialog-style screen where the fuel price is dialled in on four digit wheels (hundreds, tens,
 * ones, two-digit cents) plus a currency wheel. onCreate reads the stored price, converts it to
 * the displayed unit and splits it across the wheels; onBackPressed, also reached from the OK
 * button, reassembles the wheels, converts back and stores the price and currency index before
 * closing. The stored price is per litre, and the wheels show it per gallon unless the vehicle
 * profile's fuel reports isPerDistance.
 */
package com.valdatia.commons.prefs.activities;

import app.obd.DrawableIds;
import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.StringIds;

import app.application.BaseApplication;

import app.prefs.PrefRegistry;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;

import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;

import app.wheel.adapter.ColoredWheelAdapter;
import app.wheel.adapter.WheelChangeListener;

public class SpritEingabe extends BaseActivity {

	/**
	 * True when the wheels show a price per litre, false when they show a price per gallon; set in
	 * onCreate from the vehicle profile.
	 */
	boolean litersMode;

	WheelView wheels[];

	@Override
	public void onBackPressed() {
		// Reassembles the price from the wheel positions: wheels at 0, 0, 1 and 46 give 1.46.
		float sprit = wheels[0].getCurrentItem() * 100 + wheels[1].getCurrentItem() * 10 + wheels[2].getCurrentItem() + wheels[3].getCurrentItem() / 100.0f;
		// In gallon mode the price per gallon is divided by litres per gallon, 3.785411784 or
		// 4.54609 depending on the fuel's isGallon flag, to get the stored per-litre price; 3.79
		// per US gallon is stored as about 1.00.
		if (!litersMode) {
			if (BaseApplication.getVehicleProfile().fuel.isGallon()) {// Gallonen
				sprit /= 3.785411784;
			}
			else {
				// imperiale Gallonen
				sprit /= 4.54609;
			}
		}

		PrefRegistry.GeneralPrefs.fuelCost.setValue(sprit);
		// The currency wheel's position is stored directly as an index into the currency symbol
		// array.
		PrefRegistry.GeneralPrefs.currencyId.setValue(wheels[4].getCurrentItem());

		finish();
		SoundPlayer.playClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(LayoutIds.fuelInput);

		TextView titelName = (TextView) findViewById(Ids.fuelTitle);
		Typography.applyTextSize(titelName, 0.05f);

		String litre = "";
		if (BaseApplication.getVehicleProfile().fuel.isPerDistance()) {
			litersMode = true;
			litre = getString(StringIds.liter);
		}
		else {
			litersMode = false;
			litre = getString(StringIds.gallon);
		}
		titelName.setText(getString(StringIds.fuelPriceTitle) + " " + litre);

		final TextView label = (TextView) findViewById(Ids.fuelLabel);
		label.setText(StringIds.fuelInputHint);
		Typography.applyDefaultTextStyle(label);

		Button btnOK = (Button) findViewById(Ids.okButton);
		Typography.applyTextSize(btnOK, 0.064f);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == Ids.okButton) {
					onBackPressed();
				}
			}
		});

		String zeroToNine[] = new String[10];
		for (int i = 0; i < 10; i++)
			zeroToNine[i] = Integer.toString(i);

		String zeroToNinetyNine[] = new String[100];
		for (int i = 0; i < 100; i++) {
			if (i < 10) zeroToNinetyNine[i] = "0" + Integer.toString(i);
			else
				zeroToNinetyNine[i] = Integer.toString(i);
		}

		float spritGes = PrefRegistry.GeneralPrefs.fuelCost.getValue();
		// The inverse of the conversion in onBackPressed, so the wheels show the same unit the
		// user entered.
		if (!litersMode) {
			if (BaseApplication.getVehicleProfile().fuel.isGallon()) {// Gallonen
				spritGes *= 3.785411784;
			}
			else {
				// imperiale Gallonen
				spritGes *= 4.54609;
			}
		}
		// The price is rounded to whole cents once and split into digits: a stored 1.459 gives 146
		// cents, so the wheels show 0, 0, 1 and 46.
		int spritG = Math.round(spritGes * 100) / 100;
		int spritH = spritG / 100; // Hunderter
		int spritZ = (spritG % 100) / 10;
		int spritE = spritG % 10;
		int spritC = Math.round(spritGes * 100) % 100; // Kommastellen

		wheels = new WheelView[5];
		wheels[0] = (WheelView) findViewById(Ids.wheelHundreds);
		wheels[1] = (WheelView) findViewById(Ids.wheelTens);
		wheels[2] = (WheelView) findViewById(Ids.wheelOnes);
		wheels[3] = (WheelView) findViewById(Ids.wheelDecimals);

		wheels[0].setViewAdapter(new ColoredWheelAdapter(this, zeroToNine, spritH));
		wheels[1].setViewAdapter(new ColoredWheelAdapter(this, zeroToNine, spritZ));
		wheels[2].setViewAdapter(new ColoredWheelAdapter(this, zeroToNine, spritE));
		wheels[3].setViewAdapter(new ColoredWheelAdapter(this, zeroToNinetyNine, spritC));
		WheelChangeListener spin = new WheelChangeListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				SoundPlayer.playClick();
			}
		};

		// Every wheel, the currency wheel included, plays a click sound while being turned.
		wheels[0].addChangingListener(spin);
		wheels[1].addChangingListener(spin);
		wheels[2].addChangingListener(spin);
		wheels[3].addChangingListener(spin);

		wheels[0].setCurrentItem(spritH);
		wheels[1].setCurrentItem(spritZ);
		wheels[2].setCurrentItem(spritE);
		wheels[3].setCurrentItem(spritC);

		// Currency

		int curr = PrefRegistry.GeneralPrefs.currencyId.getValue();
		wheels[4] = (WheelView) findViewById(Ids.wheelCurrency);

		String[] currencies = getResources().getStringArray(DrawableIds.currencySymbols);
		wheels[4].setViewAdapter(new ColoredWheelAdapter(this, currencies, curr));
		wheels[4].setCurrentItem(curr);
		wheels[4].addChangingListener(spin);

		TextView komma = (TextView) findViewById(Ids.decimalPoint);
		komma.setText(" .");
		Typography.applyTextSize(komma, 0.150f);
	}
}
