/*
 * A dial gauge item for manifold pressure, enabled when the car's PID support finds a manifold
 * pressure source. Readings are divided by 100 and drawn on a range and labels chosen by the
 * profile's pressure unit. Unit code 44 uses a fixed 0 to 3.2 range with barLabels. Any other code
 * uses a range derived from the display values 0 and 48, with psiLabels.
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

public class BoostPressureScale extends GaugeItem {
	private final String label;
	private static final String[] barLabels= new String[]{"0","0.4","0.8","1.2","1.6","2.0","2.4","2.8","3.2"};
	private static final String[] psiLabels= new String[]{"0","6","12","18","24","30","36","42","48"};
	boolean available=false;

	public BoostPressureScale(Context context, CarObject car) {
		super(10);
		available=car.getPidSupport().findManifoldPressure()>0;
		label=context.getString(Strings.boostPressureTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(17);
	}

	@Override
	public float readValue(VehicleReading reading) {
		// The -1000 marker is passed through unchanged; dividing it by 100 would turn it into -10
		// and make it look like a real reading.
		if (reading.getMap()==-1000) return -1000;
		else return reading.getMap()/100;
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
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return "bar"; else return "psi";
	}

	@Override
	public String getUpperText() {
		// For unit code 44 the bound is printed with two decimals and any comma is replaced by a
		// dot. This way a locale with a decimal comma still prints text like 1.20, in step with
		// the dots in barLabels.
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return Typography.twoDecimalFormat.format(nearestBound()).replace(",",".");
		else return BaseApplication.getVehicleProfile().pressureUnit.format((float) nearestBound());
	}

	@Override
	public double getMaxValue() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return 3.2f;
		return BaseApplication.getVehicleProfile().pressureUnit.fromDisplay(48);
	}

	@Override
	public double getMinValue() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return 0;
		return BaseApplication.getVehicleProfile().pressureUnit.fromDisplay(0);
	}

	@Override
	public ClockFace.FaceType getFaceType() {
		return ClockFace.FaceType.vier_acht;
	}

	@Override
	public String[] getLabels() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return barLabels;
		else return psiLabels;
	}

	@Override
	public double getCurrentValue() { return getMinValue();}

	@Override
	public String getLowerText() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return Typography.twoDecimalFormat.format(getValue()).replace(",",".");
		else return BaseApplication.getVehicleProfile().pressureUnit.format((float) getValue());
	}

}
