package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class SignedLimitItem extends InfoItem {

	public SignedLimitItem(TripRecorder settings, TrackCursor indexSource) {
		super(settings, indexSource);
	}

	@Override
	public String getTitle() {
		// Shows whichever climb extreme has the larger magnitude, and a tie shows the maximum with
		// "+". For example, min -5 and max 3 shows -5 with "-".
		if (-settings.segmentStats.minClimb > settings.segmentStats.maxClimb) {
			return "-" + BaseApplication.getVehicleProfile().offset.getTitle();
		} else {
			return "+" + BaseApplication.getVehicleProfile().offset.getTitle();
		}
	}

	@Override
	public String getValue() {
		if (-settings.segmentStats.minClimb > settings.segmentStats.maxClimb) {
			return BaseApplication.getVehicleProfile().offset
					.formatValue(settings.segmentStats.minClimb);
		} else {
			return BaseApplication.getVehicleProfile().offset
					.formatValue(settings.segmentStats.maxClimb);
		}
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().offset.reset();
	}

}
