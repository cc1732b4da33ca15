/*
 * Shows the temperature and pressure samples at the cursor's index as one range string through
 * displayL, under displayL's title, and a tap resets displayL; both arrays are read at that same
 * index, so each needs at least index+1 entries.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class FifteenthValueItem extends InfoItem {

	public FifteenthValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().displayL.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayL.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayL
				.formatRange(recorder.temperatures[indexSource.getIndex()],
							recorder.pressures[indexSource.getIndex()]);
	}
}
