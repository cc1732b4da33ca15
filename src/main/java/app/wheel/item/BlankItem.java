/*
 * An info tile that always draws an empty value and an empty title and does nothing when tapped,
 * so it can fill a slot in a row.
 */
package app.wheel.item;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;

public class BlankItem extends InfoItem {

	public BlankItem(TripRecorder recorder, TrackCursor indexSource) {
		super(recorder, indexSource);
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getValue() {
		return "";
	}

	@Override
	public void onSelect() {
	}

}
