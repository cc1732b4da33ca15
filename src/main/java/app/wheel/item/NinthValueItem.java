/*
 * Looks up the label name for the segment's peak load; the cast to int drops any fraction (3.9
 * becomes 3) before the lookup. A tap does nothing.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class NinthValueItem extends InfoItem {

	public NinthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {

	}

	@Override
	public String getTitle() {

		return BaseApplication.getVehicleProfile().labels.getName();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().labels
				.getNameAt((int) recorder.segmentStats.maxLoad);
	}
}
