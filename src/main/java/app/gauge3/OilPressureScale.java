/*
 * A dial gauge item for the auxiliary reading, titled as oil pressure and enabled when the car's
 * PID support finds a fuel rate source. The reading is used unscaled. The profile's pressure unit
 * picks the labels, the range and how the texts are formatted. Unit code 44 prints the value with
 * two decimals as it stands, while other codes convert it through toDisplay first.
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

public class OilPressureScale extends GaugeItem {
	private final String label;
	private static final String[] barLabels= new String[]{"0","0.5","1","1.5","2","2.5","3","3.5","4"};
	private static final String[] psiLabels= new String[]{"0","5","10","15","20","25","30","35","40"};
	boolean available=false;

	public OilPressureScale(Context context, CarObject car) {
		super(17);
		available=car.getPidSupport().findFuelRate()>0;
		label=context.getString(Strings.oilPressureTitle);
	}

	@Override
	public void collectIds(Set<Integer> ids, Set<Integer> aux) {
		aux.add(18);
	}

	@Override
	public float readValue(VehicleReading reading) {
		if (reading.getAuxValue()==-1000) return -1000;
		else return reading.getAuxValue();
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
		// Other units run the bound through toDisplay before formatting with two decimals, so the
		// text is in the same display unit as psiLabels.
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return Typography.twoDecimalFormat.format(nearestBound());
		else return Typography.twoDecimalFormat.format(BaseApplication.getVehicleProfile().pressureUnit.toDisplay((float) nearestBound()));
	}

	@Override
	public double getMaxValue() {
		// Unit code 44 uses a fixed top of 4. Other units take the display value 40 back through
		// fromDisplay, while the minimum stays 0 for every unit.
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return 4;
		return BaseApplication.getVehicleProfile().pressureUnit.fromDisplay(40);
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
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return barLabels;
		else return psiLabels;
	}

	@Override
	public double getCurrentValue() { return getMinValue();}

	@Override
	public String getLowerText() {
		if (BaseApplication.getVehicleProfile().pressureUnit.getUnitCode()==44) return Typography.twoDecimalFormat.format(getValue());
		else return Typography.twoDecimalFormat.format(BaseApplication.getVehicleProfile().pressureUnit.toDisplay((float) getValue()));
	}

}
