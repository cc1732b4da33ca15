/*
 * Wheel step for the engine, rebuilt whenever the detection state's model id differs from the one
 * it was built for. Each database row becomes an EngineSpec; it is folded into an already listed
 * engine that accepts it as a variant, or else added. Each entry shows its displacement, with its
 * description as the info line.
 */
package app.wheel;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import java.util.ArrayList;

import app.enginedata.EngineSpec;
import app.vehicle.db.EngineDatabase;

/** The engine of the model; engines with the same figures are one entry (their gears are variants). */
public class EngineStep extends WheelStep {

	final ArrayList<EngineSpec> engines = new ArrayList<>();
	int builtFor = -1;

	public EngineStep(Activity activity, WheelView wheel, TextView info, Erkennung.DetectionState vehicle) {
		super(activity, wheel, info, vehicle);
	}

	@Override
	public boolean isAvailable() {
		// A negative model id means no model is chosen yet, so the page skips this step.
		return vehicle.modelId >= 0;
	}

	@Override
	public boolean canAdvance() {
		return engines.size() > 0;
	}

	@Override
	public void commit() {
		vehicle.engine = engines.get(position);
		vehicle.updateInfoText();
	}

	@Override
	boolean isCurrent() {
		return builtFor == vehicle.modelId;
	}

	@Override
	String[] buildItems() {
		builtFor = vehicle.modelId;
		engines.clear();
		// A null result leaves the list empty, and canAdvance then returns false.
		ArrayList rows = EngineDatabase.getEnginesByOem(builtFor);
		if (rows != null) {
			for (Object row : rows) {
				EngineSpec spec = new EngineSpec((ContentValues) row);
				boolean variant = false;
				// The first listed engine that accepts the spec takes it, so row order decides
				// which spec is the shown entry.
				for (EngineSpec e : engines) {
					if (e.addVariant(spec)) {
						variant = true;
						break;
					}
				}
				if (!variant)
					engines.add(spec);
			}
		}
		String[] items = new String[engines.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = engines.get(i).getDisplacementText();
		return items;
	}

	@Override
	String[] buildInfos() {
		String[] items = new String[engines.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = engines.get(i).getDescription();
		return items;
	}
}
