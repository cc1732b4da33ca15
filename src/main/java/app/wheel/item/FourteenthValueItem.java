/*
 * Looks up the name for the state-flag sample at the track cursor's index, with the names set's
 * own name as the title; a tap does nothing.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class FourteenthValueItem extends InfoItem {

	public FourteenthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {

	}

	@Override
	public String getTitle() {

		return BaseApplication.getVehicleProfile().names.getName();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().names
				.getNameAt(recorder.stateFlags[indexSource.getIndex()]);
	}
}
