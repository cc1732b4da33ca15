/*
 * Shows the segment's peak elevation, formatted by displayA under displayA's title, and a tap
 * resets displayA; the track cursor's index is not used.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class TenthValueItem extends InfoItem {

	public TenthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().displayA.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayA.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayA.formatValue(recorder.segmentStats.maxElevation);
	}

}
