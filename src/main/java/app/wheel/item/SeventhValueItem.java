/*
 * Shows the segment's peak acceleration, formatted by displayI under displayI's title, and a tap
 * resets displayI; the track cursor's index is not used.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class SeventhValueItem extends InfoItem {

	public SeventhValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().displayI.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayI.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayI
				.formatValue(recorder.segmentStats.maxAccel);
	}
}
