/*
 * Shows the segment's peak cadence, formatted by displayF under displayF's title, and a tap resets
 * displayF; the track cursor's index is not used.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class SixthValueItem extends InfoItem {

	public SixthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().displayF.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayF.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayF
				.formatValue(recorder.segmentStats.maxCadence);
	}
}
