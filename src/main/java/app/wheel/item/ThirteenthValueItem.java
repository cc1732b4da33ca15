/*
 * Shows the torque sample at the track cursor's current index, formatted by displayA under
 * displayA's title, and a tap resets displayA; the index must lie within recorder.torques.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class ThirteenthValueItem extends InfoItem {

	public ThirteenthValueItem(TripRecorder recorder, TrackCursor indexSource) {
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

		return BaseApplication.getVehicleProfile().displayA
				.formatValue(recorder.torques[indexSource.getIndex()]);
	}

}
