/*
 * Shows the gear sample at the track cursor's current index, formatted by displayG under
 * displayG's title, and a tap resets displayG; the index must lie within recorder.gears.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class FifthValueItem extends InfoItem {

	public FifthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().displayG.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayG.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayG
				.formatValue(recorder.gears[indexSource.getIndex()]);
	}
}
