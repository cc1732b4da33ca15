/*
 * Wheel step listing the transmissions that a TransmissionTable builds from the chosen engine,
 * each shown as its gear count and the manual or automatic label. It is offered only when the
 * engine has manual or automatic gears, and it is rebuilt when vehicle.engine is no longer the
 * same object.
 */
package app.wheel;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.enginedata.EngineSpec;
import app.link.ChartStrings;
import transmission.TransmissionTable;

/** The gearbox of the chosen engine or one of its variants; skipped when it has none. */
public class VariantStep extends WheelStep {

	TransmissionTable table;
	EngineSpec builtFor;

	public VariantStep(Activity activity, WheelView wheel, TextView info, Erkennung.DetectionState vehicle) {
		super(activity, wheel, info, vehicle);
	}

	@Override
	public boolean isAvailable() {
		return vehicle.engine != null
				&& (vehicle.engine.getManualGears() != null || vehicle.engine.getAutoGears() != null);
	}

	@Override
	public boolean canAdvance() {
		return table.size() > 0;
	}

	@Override
	public void commit() {
		vehicle.gearbox = table.get(position);
	}

	@Override
	boolean isCurrent() {
		// Reference comparison: a new EngineSpec with equal figures still triggers a rebuild.
		return builtFor == vehicle.engine;
	}

	@Override
	String[] buildItems() {
		builtFor = vehicle.engine;
		table = new TransmissionTable(builtFor);
		String[] items = new String[table.size()];
		for (int i = 0; i < items.length; i++) {
			TransmissionTable.TransmissionInfo t = table.get(i);
			// E.g. a six-gear automatic shows "6 " followed by the automatic string.
			items[i] = t.getGearCount() + " " + activity.getString(t.automatic ? ChartStrings.automatic : ChartStrings.manual);
		}
		return items;
	}

	@Override
	String[] buildInfos() {
		return null;
	}
}
