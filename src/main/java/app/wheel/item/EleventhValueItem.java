/*
 * Shows the recorder's mode sample at the track cursor's current index, formatted by displayF
 * under displayF's title, and a tap resets displayF; the index must lie within recorder.modes.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class EleventhValueItem extends InfoItem {
	public EleventhValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {
		BaseApplication.getVehicleProfile().displayF.reset();
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().displayF.getTitle();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().displayF.formatValue(recorder.modes[indexSource.getIndex()]);
	}

}
