/*
 * A dial gauge item that shows module voltage on a fixed 8 to 16 V scale, enabled when the car's
 * PID support finds a module voltage source.
 */
package app.gauge3;

import android.content.Context;

import java.util.Set;

import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import app.ui.Typography;
import res.Strings;

public class VoltageScale extends GaugeItem {
	private final String label;
	/**
	 * One label per volt, nine in all, covering the same 8 to 16 span as the min and max values.
	 */
	private static final String[] tickLabels= new String[]{"8","9","10","11","12","13","14","15","16"};
	boolean available=false;

	public VoltageScale(Context context, CarObject car) {
		super(13);
		available=car.getPidSupport().findModuleVoltage()>0;
		label=context.getString(Strings.voltageTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(9);
	}

	@Override
	public float readValue(VehicleReading reading) {
		return reading.getVoltage();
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
		return "Volt";
	}

	@Override
	public String getUpperText() {
		// Formats to one decimal and swaps a locale's decimal comma for a dot, so 12.6 prints as
		// 12.6 rather than 12,6, in step with the lower text.
		return Typography.oneDecimalFormat.format(nearestBound()).replace(",",".");}

	@Override
	public double getMaxValue() {
		return 16;
	}

	@Override
	public double getMinValue() {
		return 8;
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
		return Typography.oneDecimalFormat.format(getValue()).replace(",",".");
	}

}
