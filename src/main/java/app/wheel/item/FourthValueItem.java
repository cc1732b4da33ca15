/*
 * Shows the load sample at the cursor's index, formatted by displayD under displayD's title. A tap
 * resets the profile's averages, not displayD; the index must lie within recorder.loads.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class FourthValueItem extends InfoItem {

	public FourthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().averages.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayD.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayD
				.formatValue(recorder.loads[indexSource.getIndex()]);
	}
}
