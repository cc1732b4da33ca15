/*
 * Passes the segment's duration in seconds to the profile's texts formatter for both the title and
 * the value, so the title can change along with the duration; taps are ignored.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class RangeItem extends InfoItem {

	public RangeItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {

	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().texts.getTitle(recorder.segmentStats.durationSec);
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().texts.formatValue(recorder.segmentStats.durationSec);
	}

}
