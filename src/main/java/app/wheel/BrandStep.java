/*
 * First wheel step: lists every maker name from the engine database in map order, and commit
 * writes the picked name and its id into the detection state. Items are built once per step
 * object, because isCurrent stays true after the first build.
 */
package app.wheel;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import java.util.LinkedHashMap;

import app.vehicle.db.EngineDatabase;

/** The maker. Stores its name as brand and its OEM id as year (the field the car keeps it in). */
public class BrandStep extends WheelStep {

	String[] names;
	Integer[] ids;
	boolean built = false;

	public BrandStep(Activity activity, WheelView wheel, TextView info, Erkennung.DetectionState vehicle) {
		super(activity, wheel, info, vehicle);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean canAdvance() {
		return names.length > 0;
	}

	@Override
	public void commit() {
		vehicle.brand = names[position];
		vehicle.year = ids[position];
	}

	@Override
	boolean isCurrent() {
		return built;
	}

	@Override
	String[] buildItems() {
		built = true;
		LinkedHashMap<String, Integer> map = EngineDatabase.getOemNames();
		names = map.keySet().toArray(new String[0]);
		// Keys and values of one LinkedHashMap iterate in the same order, so names[i] and ids[i]
		// stay paired.
		ids = map.values().toArray(new Integer[0]);
		return names;
	}

	@Override
	String[] buildInfos() {
		return null;
	}
}
