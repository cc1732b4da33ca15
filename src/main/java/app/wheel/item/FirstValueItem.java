/*
 * Looks up the label name for the rpm sample at the track cursor's index, with the labels set's
 * own name as the title; a tap does nothing.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class FirstValueItem extends InfoItem {
	public FirstValueItem(TripRecorder recorder, TrackCursor indexSource) {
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
				.getNameAt(recorder.rpms[indexSource.getIndex()]);
	}
}
