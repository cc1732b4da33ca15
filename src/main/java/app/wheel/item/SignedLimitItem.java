/*
 * Shows whichever segment climb extreme has the larger magnitude and puts its sign in front of the
 * offset formatter's title; a tap resets offset.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class SignedLimitItem extends InfoItem {

	public SignedLimitItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public String getTitle() {
		// Compares magnitudes: minClimb -5 and maxClimb 3 gives 5 > 3, so the "-" title is used.
		// On a tie maxClimb wins with "+". getValue repeats the same test so that the title and
		// the value agree.
		if (-recorder.segmentStats.minClimb > recorder.segmentStats.maxClimb) {
			return "-" + BaseApplication.getVehicleProfile().offset.getTitle();
		} else {
			return "+" + BaseApplication.getVehicleProfile().offset.getTitle();
		}
	}

	@Override
	public String getValue() {
		if (-recorder.segmentStats.minClimb > recorder.segmentStats.maxClimb) {
			return BaseApplication.getVehicleProfile().offset
					.formatValue(recorder.segmentStats.minClimb);
		} else {
			return BaseApplication.getVehicleProfile().offset
					.formatValue(recorder.segmentStats.maxClimb);
		}
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().offset.reset();
	}

}
