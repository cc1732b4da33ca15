/*
 * A dial gauge item that shows the ignition angle reading on a fixed -60 to 60 scale, with
 * whole-number texts. It is enabled when findO2Voltage2 on the car's PID support returns a
 * positive value.
 */
package app.gauge3;

import android.content.Context;

import java.util.Set;

import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

public class IgnitionAngleScale extends GaugeItem {
	private final String label;
	/**
	 * Nine labels in steps of 15, centred on 0 to match the symmetric -60 to 60 range.
	 */
	private static final String[] tickLabels= new String[]{"-60","-45","-30","-15","0","15","30","45","60"};
	boolean available=false;

	public IgnitionAngleScale(Context context, CarObject car) {
		super(14);
		available=car.getPidSupport().findO2Voltage2()>0;
		label=context.getString(Strings.ignitionAngleTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(5);
	}

	@Override
	public float readValue(VehicleReading reading) {
		return reading.getIgnitionAngle();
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
		return "°OT";
	}

	@Override
	public String getUpperText() {
		return Integer.toString((int)Math.round(nearestBound()));
	}

	@Override
	public double getMaxValue() {
		return 60;
	}

	@Override
	public double getMinValue() {
		return -60;
	}

	@Override
	public ClockFace.FaceType getFaceType() {
		return ClockFace.FaceType.vier_acht;
	}

	@Override
	public String[] getLabels() {
		return tickLabels;
	}

	/**
	 * Returns 0, the middle of the scale, unlike the other scales here, which each return a value
	 * equal to their minimum.
	 */
	@Override
	public double getCurrentValue() { return 0;}

	@Override
	public String getLowerText() {
		return Integer.toString((int)Math.round(getValue()));
	}

}
