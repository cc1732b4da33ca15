/*
 * Shows the X acceleration sample at the track cursor's current index, formatted by displayI under
 * displayI's title, and a tap resets displayI; the index must lie within recorder.accelX.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class ThirdValueItem extends InfoItem {

	public ThirdValueItem(TripRecorder recorder, TrackCursor indexSource) {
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
				.formatValue(recorder.accelX[indexSource.getIndex()]);
	}

}
