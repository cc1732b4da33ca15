/*
 * Looks up the unit name for the data-flag sample at the track cursor's index, with the units
 * set's own name as the title; a tap does nothing.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public class SecondValueItem extends InfoItem {

	public SecondValueItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public void onSelect() {	
	}

	@Override
	public String getTitle() {
		return BaseApplication.getVehicleProfile().units.getName();
	}

	@Override
	public String getValue() {
		return BaseApplication.getVehicleProfile().units
				.getNameAt(recorder.dataFlags[indexSource.getIndex()]);
	}



}
