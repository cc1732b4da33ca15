/*
 * Wheel step offering petrol and diesel for the maker whose id sits in the state's year field,
 * with counts refetched whenever that id changes. Position 0 is petrol and 1 is diesel, so commit
 * stores fuel type 1 or 2. A fuel with no models shows the no-models line and cannot advance.
 */
package app.wheel;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.link.ChartStrings;
import app.vehicle.db.EngineDatabase;

/** Petrol or diesel, among the models the maker has; a fuel without models cannot be taken. */
public class ModelStep extends WheelStep {

	int[] modelCounts;
	int builtFor = -1;

	public ModelStep(Activity activity, WheelView wheel, TextView info, Erkennung.DetectionState vehicle) {
		super(activity, wheel, info, vehicle);
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean canAdvance() {
		return modelCounts[position] > 0;
	}

	@Override
	public void commit() {
		vehicle.fuelType = position + 1;
	}

	@Override
	boolean isCurrent() {
		return builtFor == vehicle.year;
	}

	@Override
	String[] buildItems() {
		builtFor = vehicle.year;
		modelCounts = EngineDatabase.countOemByFuel(builtFor);
		return new String[]{activity.getString(ChartStrings.petrol), activity.getString(ChartStrings.diesel)};
	}

	@Override
	String[] buildInfos() {
		String none = activity.getString(ChartStrings.noModels);
		// E.g. counts {4, 0} give the infos "" for petrol and the no-models text for diesel.
		return new String[]{modelCounts[0] == 0 ? none : "", modelCounts[1] == 0 ? none : ""};
	}
}
