/*
 * Panel beside the dial that sums time, distance and fuel over successive readings. It shows
 * either the fuel total with its cost or the CO2 total with the distance. FuelDrive calls update
 * for each moving reading and resetTimestamp when the car stops or the connection restarts; update
 * adds nothing until it has a previous timestamp. Totals survive restarts through loadState and
 * saveState, with time stored in hours. The trip text on top comes from the dial's current gauge.
 */
package com.valdatia.zeiger.fueldrive;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import app.application.BaseApplication;
import app.bluetooth.CrashLogger;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import res.Ids;
import res.Strings;
import app.ui.Typography;

/**
 * Linke Seite der FuelDrive-Ansicht
 */
public class TripPanel implements PrefValue.ChangeListener {
	TextView titleView, mainValueView, avgConsumptionView, costView, unitView, subtitleView, summaryView;
	String summaryText = "";

	boolean altMode = false;

	// Status Tracking
	long lastTimeMillis = 0;

	double lastSpeed = 0.0;
	double lastFlow = 0.0;

	// Gesamtdaten
	float literFactor = 1.5f;

	/**
	 * Stays negative until the first car scale arrives; only a positive known scale lets
	 * setFuelScale rescale the fuel total.
	 */
	double fuelScale = -1.0;

	double totalTimeSeconds = 0.0;
	double totalDistance = 0.0;
	double totalFuel = 0.0;

	long lastRefreshMillis = 0L;

	FDZifferblatt dial;

	public TripPanel(FDZifferblatt dial) {
		this.dial = dial;

		ViewGroup parent = (ViewGroup) dial.getParent();

		titleView = (TextView) parent.findViewById(Ids.title);
		{
			Typography.applyRegularText(titleView, 0.055f);
		}


		mainValueView = (TextView) parent.findViewById(Ids.mainValue);
		avgConsumptionView = (TextView) parent.findViewById(Ids.avgConsumption);
		costView = (TextView) parent.findViewById(Ids.cost);

		Typography.applyRegularText(mainValueView, 0.12f);
		Typography.applyRegularText(avgConsumptionView, 0.12f);
		Typography.applyRegularText(costView, 0.12f);

		mainValueView.setTypeface(Typography.getSecondaryTypeface());
		avgConsumptionView.setTypeface(Typography.getSecondaryTypeface());
		costView.setTypeface(Typography.getSecondaryTypeface());

		unitView = (TextView) parent.findViewById(Ids.unit);
		subtitleView = (TextView) parent.findViewById(Ids.subtitle);
		summaryView = (TextView) parent.findViewById(Ids.summary);

		Typography.applyTextSize(unitView, 0.05f);
		Typography.applyTextSize(subtitleView, 0.05f);
		Typography.applyTextSize(summaryView, 0.05f);

		// The panel registers itself for cost changes; FuelDrive calls unregisterListener when
		// finishing.
		PrefValue.FloatPref fPref = PrefRegistry.GeneralPrefs.fuelCost;
		literFactor = fPref.getValue();
		fPref.addListener(this);

		updateSummary();
		refreshViews();
	}

	public void resetTimestamp() {
		lastTimeMillis = 0L;
	}

	public double getRange() {
		// Returns the trip's getEconomy result capped at 40, or at 29.5 with the cap flag, and 0
		// when that result is infinite.
		double literPer100km = BaseApplication.getVehicleProfile().fuelModel.getEconomy(totalDistance, totalFuel);
		if (literPer100km == Double.POSITIVE_INFINITY)
			return 0.0;
		else {
			if (BaseGauge.economyCapped) {
				return Math.min(29.5, literPer100km);
			}
			return Math.min(40, literPer100km);
		}
	}

	public double getAverageValue() {
		double kmPerLiter = BaseApplication.getVehicleProfile().fuelModel.getRange(totalFuel, totalTimeSeconds);
		if (kmPerLiter == Double.POSITIVE_INFINITY)
			return 0.0;
		else
			return Math.min(40, kmPerLiter);
	}

	/**
	 * Lädt die gespeicherten Daten
	 */
	public boolean loadState(SharedPreferences prefs) {
		totalDistance = prefs.getFloat("FD_STRECKE", 0f);
		// Time is stored in hours, so a stored 0.5 becomes 1800 seconds; saveState divides by 3600
		// to match.
		totalTimeSeconds = 3600f * prefs.getFloat("FD_TIME", 0f);
		totalFuel = prefs.getFloat("FD_LITER", 0f);

		CrashLogger.primaryValue = getAverageValue();
		CrashLogger.secondaryValue = getRange();
		refreshViews();
		return totalDistance != 0.0 || totalTimeSeconds != 0.0 || totalFuel != 0.0;
	}

	public void reset() {
		lastTimeMillis = 0L;

		totalTimeSeconds = 0.0;
		lastSpeed = 0.0;
		lastFlow = 0.0;

		totalDistance = 0.0;
		totalFuel = 0.0;

		CrashLogger.primaryValue = 0.0;
		CrashLogger.secondaryValue = 0.0;
		refreshViews();
	}

	public void saveState(SharedPreferences prefs) {
		prefs.edit()
			.putFloat("FD_STRECKE", (float) totalDistance)
			.putFloat("FD_TIME", (float) (totalTimeSeconds / 3600.0))
			.putFloat("FD_LITER", (float) totalFuel)
			.commit();
	}

	public void setAltMode(boolean altMode) {
		this.altMode = altMode;
		refreshViews();
	}

	public void setFuelScale(double scale) {
		if (scale == fuelScale) {
			// not changed
			return;
		}
		if (fuelScale > 0.0) {
			// Fuel is converted to the new scale, e.g. 10 at scale 1.0 becomes 12 at scale 1.2;
			// the first positive scale is only stored.
			totalFuel = totalFuel / fuelScale * scale;
		}
		fuelScale = scale;
		refreshViews();
	}
	
	public void updateSummary() {
		summaryText = BaseApplication.getVehicleProfile().distanceModel.getUnitLabel() + " "
				+ BaseApplication.getVehicleProfile().distanceModel.getMaxLabel(999999f);
	}

	void refreshViews() {
		// Below both 30 seconds and 50 meters the trip text is a dash; passing either threshold
		// shows the gauge's formatted value.
		if (totalTimeSeconds < 30.0 && totalDistance < 50.0)
			mainValueView.setText("-");
		else
			mainValueView.setText(dial.formatValue(totalTimeSeconds, totalDistance, totalFuel));

		unitView.setText("\u00D8 " + dial.getDisplayedEinheit());

		if (altMode) {
			// The CO2 total is divided by 1000 and shown with two decimals, e.g. 23450 shows as
			// 23.45.
			titleView.setText(Strings.co2Label);

			// CO2 Emissionen
			avgConsumptionView.setText(Typography.twoDecimalFormat
					.format(BaseApplication.getVehicleProfile().flowModel.getCo2Total(totalFuel, BaseGauge.petrol) / 1000.0).replace(",", "."));

			subtitleView.setText(Strings.co2TotalUnit);
			costView.setText(BaseApplication.getVehicleProfile().distanceModel.formatDistance((float) totalDistance)
					.replace(",", "."));
			summaryView.setText(summaryText);
		} else {
			titleView.setText(Strings.fuelLabel);
			avgConsumptionView.setText(BaseApplication.getVehicleProfile().fuelModel.formatFuel((float) totalFuel).replace(",", "."));
			subtitleView.setText(BaseApplication.getVehicleProfile().fuelModel.getUnitLabel());
			// Cost is the fuel total times the cost preference, e.g. 12.5 times 1.5 gives 18.75.
			costView.setText(Typography.twoDecimalFormat
					.format(totalFuel * literFactor).replace(",", "."));
			summaryView.setText(BaseApplication.getVehicleProfile().summaryModel.getSummaryText());
		}
	}

	public void update(long timeMillis, double speedKmh, double consLph) {

		if (lastTimeMillis > 0L) {
			// Each interval uses the mean of the previous and current speed and flow: 60 and 80
			// km/h over 2 s add 70/3.6*2, about 38.9 meters.
			double t = (double) (timeMillis - lastTimeMillis) / 1000.0;

			totalTimeSeconds += t;
			double avgSpeed = (lastSpeed + speedKmh) / 2;
			double avgFlow = (lastFlow + consLph) / 2;

			// "km/h * s"
			totalDistance += avgSpeed / 3.6 * t;

			// "l/h * s / s/h = l"
			totalFuel += avgFlow / 3600.0 * t;

			CrashLogger.primaryValue = getAverageValue();
			CrashLogger.secondaryValue = getRange();
		}

		lastTimeMillis = timeMillis;
		lastSpeed = speedKmh;
		lastFlow = consLph;

		// Totals change on every call, but the views refresh at most about twice a second.
		if (System.currentTimeMillis() - lastRefreshMillis > 500L) {
			lastRefreshMillis = System.currentTimeMillis();
			refreshViews();
		}
	}

	public void unregisterListener() {
		PrefRegistry.GeneralPrefs.fuelCost.removeListener(this);
	}

	@Override
	public void onChanged(PrefValue p) {
		literFactor = PrefRegistry.GeneralPrefs.fuelCost.getValue();
		refreshViews();
	}
}
