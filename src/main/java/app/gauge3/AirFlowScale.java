/*
 * A dial gauge item that shows the oil temperature reading from each vehicle reading, and is
 * enabled only when the car's PID support reports an oil temperature source. The range, tick
 * labels and texts all follow the temperature unit of the current vehicle profile. That unit is
 * looked up afresh on every call, so a unit change shows on the next draw without rebuilding the
 * item. The upper text formats nearestBound() and the lower text formats getValue(), both through
 * that unit.
 */
package app.gauge3;

import android.content.Context;

import java.util.Set;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import res.Strings;

public class AirFlowScale extends GaugeItem {
	private final String label;
	private static final String[] fullTickLabels= new String[]{"0","20","40","60","80","100","120","140","160"};
	private static final String[] shortTickLabels= new String[]{"0","40","80","120","160","200","240","280","320"};
	boolean available=false;

	public AirFlowScale(Context context, CarObject car) {
		super(12);
		available=car.getPidSupport().findOilTemp()>0;
		label=context.getString(Strings.airFlowTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(16);
	}

	@Override
	public float readValue(VehicleReading reading) {
		return reading.getOilTemp();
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
		return BaseApplication.getVehicleProfile().temperatureUnit.getUnitName();
	}

	@Override
	public String getUpperText() {
		return BaseApplication.getVehicleProfile().temperatureUnit.format((float) nearestBound());	}

	@Override
	public double getMaxValue() {
		// With unit code 42 the bounds are fixed at 0 to 160, matching fullTickLabels. Any other
		// unit converts the display values 0 and 320 back through fromDisplay, matching
		// shortTickLabels.
		if (BaseApplication.getVehicleProfile().temperatureUnit.getUnitCode()==42 ) return 160;
		return BaseApplication.getVehicleProfile().temperatureUnit.fromDisplay(320);
	}

	@Override
	public double getMinValue() {
		if (BaseApplication.getVehicleProfile().temperatureUnit.getUnitCode()==42 ) return 0;
		return BaseApplication.getVehicleProfile().temperatureUnit.fromDisplay(0);
	}

	@Override
	public ClockFace.FaceType getFaceType() {
		return ClockFace.FaceType.vier_acht;
	}

	@Override
	public String[] getLabels() {
		if (BaseApplication.getVehicleProfile().temperatureUnit.getUnitCode()==42 ) return fullTickLabels;
		else return shortTickLabels;
	}

	@Override
	public double getCurrentValue() {
		// Returns the same value as getMinValue for either unit branch.
		if (BaseApplication.getVehicleProfile().temperatureUnit.getUnitCode()==42 ) return 0;
		return BaseApplication.getVehicleProfile().temperatureUnit.fromDisplay(0); }

	@Override
	public String getLowerText() {
		return BaseApplication.getVehicleProfile().temperatureUnit.format((float) getValue());
	}

}
