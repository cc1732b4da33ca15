/*
 * Passes the segment's distance in meters to the profile's averages for both the title and the
 * formatted value, so the title can vary with the distance; a tap resets averages.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class TwelfthValueItem extends InfoItem {

	public TwelfthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {

		BaseApplication.getVehicleProfile().averages.reset();

	}

	@Override
	public String getTitle() {

		return BaseApplication.getVehicleProfile().averages.getTitle(recorder.segmentStats.distanceM);
	}

	@Override
	public String getValue() {
			
		return BaseApplication.getVehicleProfile().averages.formatValue(recorder.segmentStats.distanceM);
	}
}
