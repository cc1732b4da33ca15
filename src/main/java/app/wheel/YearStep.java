/*
 * Wheel step listing the models of the chosen maker for the chosen fuel; commit stores the picked
 * model id, and its name as variant. The list is rebuilt when either the maker id kept in year or
 * the fuel type differs from the last build.
 */
package app.wheel;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import java.util.LinkedHashMap;

import app.vehicle.db.EngineDatabase;

/** The model (with its years in the name) of the maker for the chosen fuel. */
public class YearStep extends WheelStep {

	String[] names;
	Integer[] ids;
	int builtForOem = -1, builtForFuel = -1;

	public YearStep(Activity activity, WheelView wheel, TextView info, Erkennung.DetectionState vehicle) {
		super(activity, wheel, info, vehicle);
	}

	@Override
	public boolean isAvailable() {
		// A negative year means no maker is chosen yet, so the page skips this step.
		return vehicle.year >= 0;
	}

	@Override
	public boolean canAdvance() {
		return names.length > 0;
	}

	@Override
	public void commit() {
		vehicle.modelId = ids[position];
		vehicle.variant = names[position];
	}

	@Override
	boolean isCurrent() {
		return builtForOem == vehicle.year && builtForFuel == vehicle.fuelType;
	}

	@Override
	String[] buildItems() {
		builtForOem = vehicle.year;
		builtForFuel = vehicle.fuelType;
		LinkedHashMap<String, Integer> map = EngineDatabase.getModelsByOem(builtForOem, builtForFuel);
		names = map.keySet().toArray(new String[0]);
		ids = map.values().toArray(new Integer[0]);
		return names;
	}

	@Override
	String[] buildInfos() {
		return null;
	}
}
