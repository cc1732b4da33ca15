/*
 * Shows the segment's peak torque, formatted by the vehicle profile's displayG under that
 * formatter's title, and a tap resets displayG; the track cursor's index is not used here.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class EighthValueItem extends InfoItem {

	public EighthValueItem(TripRecorder recorder, TrackCursor indexSource) {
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
				.formatValue(recorder.segmentStats.maxTorque);
	}
}
