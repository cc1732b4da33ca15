/*
 * A fixed tile that always shows the text "max" with an empty title and ignores taps.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;

public class MaxItem extends InfoItem {

	public MaxItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}
	
	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getValue() {
		return "max";
	}

	@Override
	public void onSelect() {
	}

}
