/*
 * A dial gauge item that shows engine power in kilowatts from each reading, enabled when the car's
 * checker reports availability. Its range runs from 0 up to the car's rated power converted to
 * kilowatts, and isSpecial returns true.
 */
package app.gauge3;

import android.content.Context;

import java.util.Set;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

public class ConsumptionScale extends GaugeItem {
	private final String label;
	/**
	 * Upper end of the scale, fixed at construction: a car power of 150 gives 150 / 1.359622 ≈
	 * 110.3.
	 */
	double scaled;
	boolean available=false;

	public ConsumptionScale(Context context, CarObject car) {
		super(15);
		available=car.getChecker().isAvailable();
		// metric horsepower to kW
		scaled=car.getPower()/1.359622;
		label=context.getString(Strings.consumptionTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		ids.add(12);
	}

	@Override
	public float readValue(VehicleReading reading) {
		return (float) reading.getPowerKw();
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public boolean isEnabled() {
		return available;
	}

	@Override
	public boolean isSpecial() {
		return true;
	}

	@Override
	public String getCenterText() {
		return BaseApplication.getVehicleProfile().powerUnit.getUnitName();
	}

	@Override
	public String getUpperText() {
		return BaseApplication.getVehicleProfile().powerUnit.format((float) nearestBound());
	}

	@Override
	public double getMaxValue() {
		return scaled;
	}

	@Override
	public double getMinValue() {
		return 0;
	}

	@Override
	public ClockFace.FaceType getFaceType() {
		return ClockFace.FaceType.vier_acht;
	}

	@Override
	public String[] getLabels() {
		// No tick labels are given, since the range varies with each car's power.
		return null;
	}

	@Override
	public double getCurrentValue() { return 0;}

	@Override
	public String getLowerText() {
		return BaseApplication.getVehicleProfile().powerUnit.format((float) getValue());
	}

}
