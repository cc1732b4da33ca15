/*
 * Lets the user set a fuel-consumption correction factor for one vehicle by turning a wheel of
 * percentages from -50 % to +50 %. onCreate finds the vehicle id, reads the current factor from
 * car info and places the wheel on it. Wheel changes rewrite korrFactor, and a handler that
 * re-posts itself every 200 ms passes that value to the right-side view and redraws it. The adjust
 * button first reveals the correction fields; a second press writes the factor to car info and the
 * vehicle database, then closes the screen. onDestroy stops the refresh loop before it releases
 * the view's bitmap.
 */
package com.valdatia.commons.prefs.activities.bkorr;

import app.bluetooth.BaseActivity;
import app.application.BaseApplication;
import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.StringIds;
import app.vehicle.db.VehicleDatabase;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import app.wheel.adapter.ColoredWheelAdapter;
import app.wheel.adapter.WheelChangeListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;

/**
 * Korrekturfaktor für Benzinverbrauch einstellen
 */
public class BenzinKorrektur extends BaseActivity {

	String unitLabel;
	RechteSeiteView rightSideView;
	/**
	 * Starts true and is cleared by the first press of the adjust button, which decides whether a
	 * press reveals the fields or saves.
	 */
	boolean firstPress = true;
	/**
	 * Shared by the wheel listener that writes it, the refresh handler that shows it and the save
	 * step that stores it.
	 */
	float korrFactor = 1.0f;
	private WheelView wheelView;
	/**
	 * Vehicle id used as the key when the factor is written to the database.
	 */
	private String fin;

	public BenzinKorrektur() {
		super(StringIds.benzinKorrekturTitle);
	}

	/** Korrektur-Fakros auf Wheel-Position umrechnen */
	int korrFacor2Wheelpos(float costFactor) {
		// Maps a factor onto the wheel's 0..100 index, with 1.0 in the middle: 1.0 gives 50 and
		// 1.23 gives round(23.0) + 50 = 73. Factors below 0.5 or above 1.5 yield indexes outside
		// the 101 wheel items.
		return Math.round((costFactor - 1) * 100) + 50;
	}

	/** korrekturfaktor speichern */
	void speichere_korrektur() {
		// korrekturfaktor im Service setzten
		BaseApplication.getBluetoothManager().getCarInfo().setFuelCorrection(korrFactor);

		// korrekturfaktor in DB schreiben...
		VehicleDatabase.updateFuelCorrection(fin,korrFactor);

	}

	/** korrekturfaktor setzen */
	void setKorrFactorFromWheel(int wheelpos) {
		// Inverse of korrFacor2Wheelpos: 73 gives 1 + 23 / 100 = 1.23. The cast to float comes
		// before the division, so 23 / 100 is not truncated to 0.
		korrFactor = 1 + ((float) (wheelpos - 50)) / 100;
	}

	/** views anpassen */
	void showKorrectionFields() {
		findViewById(Ids.introText).setVisibility(View.GONE);
		findViewById(Ids.correctionHeader).setVisibility(View.VISIBLE);
		findViewById(Ids.correctionLabel).setVisibility(View.VISIBLE);
		findViewById(Ids.correctionWheel).setVisibility(View.VISIBLE);
		findViewById(Ids.rightSide).setVisibility(View.VISIBLE);
	}

	/** alle 200 ms message für view */
	Handler refreshHandler = new Handler() {
		// Looks the view up again, hands it the current factor and forces a redraw, so wheel
		// movements show up within one period.
		public void handleMessage(Message msg) {
			// wert
			rightSideView = (RechteSeiteView) findViewById(Ids.rightSide);
			rightSideView.setKorr(korrFactor);
			rightSideView.invalidate();

			// Re-posting keeps the loop alive until onDestroy removes messages with code 0.
			refreshHandler.sendEmptyMessageDelayed(0, 200);
		}
	};

	/** onCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateLayout(LayoutIds.benzinKorrektur);
		setLocked(true);
		setBackVisibility(View.GONE);
		setBottomVisibility(View.GONE);

		// FIN
		Intent intent = getIntent();
		// An explicit "fin" extra takes priority; otherwise the id of the currently connected car
		// is used.
		if (intent.getExtras() != null
				&& intent.getExtras().containsKey("fin")) {
			fin = intent.getExtras().getString("fin");
		} else {
			fin = BaseApplication.getBluetoothManager().getCarInfo().getFin();
		}
		// Fails fast, because saving without an id would have no vehicle to update.
		if (fin == null) {
			throw new IllegalArgumentException(
					"BenzinKorrektur fin war null");
		}
		
		// hinweistext
		TextView tv = (TextView) findViewById(Ids.introText);
		tv.setText(StringIds.benzinKorrekturIntro);
		Typography.applyTextStyle(tv, 0.05f, false);

		// rechte seite
		rightSideView = (RechteSeiteView) findViewById(Ids.rightSide);
		// The same stored factor is what RechteSeiteView read as its scale when it was
		// constructed, so both start out equal.
		korrFactor = BaseApplication.getBluetoothManager().getCarInfo().getFuelCorrection();
		rightSideView.setSize(DisplayInfo.getShortSide());
		rightSideView.setKorr(korrFactor);
		// einheit für display
		unitLabel = BaseApplication.getVehicleProfile().fuelConsumption.getUnitLabel();

		createButton(StringIds.back, new View.OnClickListener() {
			public void onClick(View v) {
				SoundPlayer.playClick();
				finish();
			}
		});

		createButton(StringIds.adjust, new View.OnClickListener() {
			public void onClick(final View v) {
				SoundPlayer.playClick();
				// The same button works in two phases: the first press only reveals the wheel and
				// relabels the button, and the second press saves and closes.
				if (firstPress) {
					showKorrectionFields();
					// text des buttons ändern in fertig
					((Button) v).setText(StringIds.done);
					firstPress = false;
				} else {
					Toasts.showToastResource(getApplicationContext(), StringIds.saved);
					// speichere korrektur im service
					speichere_korrektur();
					finish();
				}
			}
		});

		// koorktur auswahl
		wheelView = (WheelView) findViewById(Ids.correctionWheel);

		// Builds 101 labels where index i shows i - 50 with a sign: 0 becomes "-50 %", 50 becomes
		// "+0 %" and 100 becomes "+50 %".
		String[] vals = new String[101];
		for (int i = 0; i < 101; i++) {
			vals[i] = String.format("%+d %%", (i - 50));
		}

		// The adapter also receives the starting index, in addition to the wheel being moved there
		// on the next line.
		ColoredWheelAdapter adaper = new ColoredWheelAdapter(this, vals,
				korrFacor2Wheelpos(korrFactor));
		wheelView.setViewAdapter(adaper);
		wheelView.setCurrentItem(korrFacor2Wheelpos(korrFactor));

		WheelChangeListener wheelChangeListener = new WheelChangeListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				SoundPlayer.playClick();
				setKorrFactorFromWheel(newValue);
			}
		};
		// A changing listener updates korrFactor during each step of the scroll, not only when the
		// wheel stops.
		wheelView.addChangingListener(wheelChangeListener);
		// The first refresh starts after 100 ms; each later one follows at 200 ms.
		refreshHandler.sendEmptyMessageDelayed(0, 100);
	}

	/** bitmap freigeben */
	@Override
	protected void onDestroy() {
		// Removing pending messages first stops the handler from touching the view after the
		// bitmap is dropped.
		refreshHandler.removeMessages(0);
		rightSideView.releaseBitmap();
		super.onDestroy();
	}
}
