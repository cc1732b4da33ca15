package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

/**
 * Shows the Y acceleration sample at the cursor's index through the offset formatter, with its
 * sign in front of the title, and a tap resets offset.
 */
public class SignedOffsetItem extends InfoItem {

	public SignedOffsetItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().offset.reset();

	}

	@Override
	public String getTitle() {
		// Only negative samples get "-"; a sample of exactly 0 gets the "+" title.
		if (recorder.accelY[indexSource.getIndex()] < 0) {
			return "-" + BaseApplication.getVehicleProfile().offset.getTitle();
		} else {
			return "+" + BaseApplication.getVehicleProfile().offset.getTitle();
		}

	}

	@Override
	public String getValue() {

		return BaseApplication.getVehicleProfile().offset
				.formatValue(recorder.accelY[indexSource.getIndex()]);
	}

}
