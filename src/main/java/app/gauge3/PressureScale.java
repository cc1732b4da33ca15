/*
 * A dial gauge item for ambient air pressure, enabled when the car's PID support finds a
 * barometric source. readValue divides the reading by 1000. With unit code 44 the gauge spans 0.7
 * to 1.1, and its texts multiply by 1000 again to show whole mbar. Other unit codes take their
 * bounds from the display values 10 and 18 and format through the profile's pressure unit.
 */
package app.gauge3;

import android.content.Context;

import java.util.Set;

import app.application.BaseApplication;
import app.car.CarObject;
import app.clock.ClockFace;
import app.obd.VehicleReading;
import app.ui.Typography;
import res.Strings;

public class PressureScale extends GaugeItem {
	private final String label;
	private static final String[] mbarLabels= new String[]{"700","750","800","850","900","950","1000","1050","1100"};
	private static final String[] psiLabels= new String[]{"10","11","12","13","14","15","16","17","18"};
	boolean available=false;

	public PressureScale(Context context, CarObject car) {
		super(9);
		available=car.getPidSupport().findBaro()>0;
		label=context.getString(Strings.pressureTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(8);
	}

	@Override
	public float readValue(VehicleReading reading) {
		// Keeps the -1000 marker intact; divided by 1000 it would become -1, a value that looks
		// plausible.
		if (reading.getAmbientPressure()==-1000) return -1000;
		else return reading.getAmbientPressure()/1000;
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
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return "mbar"; else return "psi";
	}

	@Override
	public String getUpperText() {
		// For example, a bound of 0.95 is multiplied to 950 before formatting, in line with
		// mbarLabels.
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return Typography.integerFormat.format(nearestBound()*1000);
		else return BaseApplication.getVehicleProfile().pressureUnit.format((float) nearestBound());
	}

	@Override
	public double getMaxValue() {
		// 1.1f and 0.7f are float literals widened to double, so the bounds come out close to 1.1
		// and 0.7 but not exactly equal to them.
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return 1.1f;
		return BaseApplication.getVehicleProfile().pressureUnit.fromDisplay(18);
	}

	@Override
	public double getMinValue() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return 0.7f;
		return BaseApplication.getVehicleProfile().pressureUnit.fromDisplay(10);
	}

	@Override
	public ClockFace.FaceType getFaceType() {
		return ClockFace.FaceType.vier_acht;
	}

	@Override
	public String[] getLabels() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return mbarLabels;
		else return psiLabels;
	}

	@Override
	public double getCurrentValue() { return getMinValue();}

	@Override
	public String getLowerText() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return Typography.integerFormat.format(getValue()*1000);
		else return BaseApplication.getVehicleProfile().pressureUnit.format((float) getValue());
	}
}
