/*
 * A dial gauge item that shows the mass air flow reading in g/s on a fixed 0 to 240 scale, enabled
 * when the car's PID support finds a MAF source. The upper and lower texts are the nearest bound
 * and the current value, rounded to whole numbers.
 */
package app.gauge3;

import android.content.Context;

import java.util.Set;

import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

public class FuelFlowScale extends GaugeItem {
	private final String label;
	/**
	 * Nine labels in steps of 30, spanning the same 0 to 240 as the min and max values.
	 */
	private static final String[] tickLabels= new String[]{"0","30","60","90","120","150","180","210","240"};
	boolean available=false;

	public FuelFlowScale(Context context, CarObject car) {
		super(11);
		available=car.getPidSupport().findMaf()>0;
		label=context.getString(Strings.fuelFlowTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(4);
	}

	@Override
	public float readValue(VehicleReading reading) {
		return reading.getMaf();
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
	public String getCenterText() {
		return "g/s";
	}

	@Override
	public String getUpperText() {
		// Math.round on a double returns a long, hence the int cast; 239.6 prints as 240.
		return Integer.toString((int)Math.round(nearestBound()));
	}

	@Override
	public double getMaxValue() {
		return 240;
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
		return tickLabels;
	}

	@Override
	public double getCurrentValue() { return getMinValue();}

	@Override
	public String getLowerText() {
		return Integer.toString((int)Math.round(getValue()));
	}

}
