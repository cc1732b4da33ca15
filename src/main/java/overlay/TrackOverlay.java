/*
 * Renders the video-time dashboard using either a live DashboardPanel or a replay ScrollPanel,
 * chosen by the videoSkin preference, which it listens to until unregister is called. Each draw
 * turns the cursor index and the video position into an index and a fractional progress, feeds
 * both to the active panel, and shows any maximum stored at that index. Touch events go straight
 * to the active panel.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.gauge.DashboardPanel;
import app.gauge.PanelBase;
import app.maxima.Maximum;
import app.panel.ScrollPanel;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.prefs.PrefValue.ChangeListener;
import app.prefs.PrefValue.IntPref;
import app.util.ValueValidator;

/**
 * Draws the tracklog into the viewport.
 */
public class TrackOverlay extends TouchOverlay implements ChangeListener {
	TripRecorder track;


	private PanelBase activeOverlay;
	private PanelBase liveOverlay;
	private PanelBase replayOverlay;

	/**
	 * One slot per track point, null where there is no maximum; a later maximum at the same
	 * position overwrites an earlier one.
	 */
	private Maximum[] waypointsByIndex;
	TrackCursor position;

	/**
	 * Creates an instance of the TrackOverlay class.
	 */
	public TrackOverlay(TouchOverlay parent, Context context, TripRecorder track, TrackCursor cursor) {
		this.track = track;
		this.position = cursor;
		liveOverlay = new DashboardPanel(context, screenWidth, screenHeight, track);
		replayOverlay = new ScrollPanel(parent);
		IntPref tdPref = PrefRegistry.TdPrefs.videoSkin;
		updateView(tdPref.getValue());
		// The initial view is set before the listener is added, so an active panel exists before
		// the first draw.
		tdPref.addListener(this);

		reloadWaypoints();
	}

	// skin value 1 selects the replay panel, every other value the live panel
	private void updateView(int value) {
		if (value != 1) {
			activeOverlay = liveOverlay;
		} else {
			activeOverlay = replayOverlay;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		int index = position.getIndex();

		long timeOffset = track.timestamps[index] - track.timestamps[0];
		long offsetVideo = track.videoTarget.getPosition();
		long deltaTime = offsetVideo - timeOffset; // ms
		// Example: a delta of 300 gives 1.5, so the index advances by one and progress is 0.5; a
		// delta of 400 or more, or below 0, resets progress to 0 and keeps the index.
		float deltaInSec = deltaTime / 200f;
		float progressInSec;
        if (deltaInSec >= 2 || deltaInSec < 0) {
            progressInSec = 0;
        } else if (deltaInSec >= 1) {
            index++;
            progressInSec = deltaInSec - 1;
        } else {
            progressInSec = deltaInSec;
        }

        // Caps the index at getStatus() - 2; with 10 points, an index of 9 becomes 8.
        index = index >= track.getStatus() - 1 ? track.getStatus() - 2 : index;

		activeOverlay.update(track, index, progressInSec);
		Maximum maximum = waypointsByIndex[index];
		if (maximum != null) {
			activeOverlay.showMaximum(maximum);
		}

		activeOverlay.draw(canvas);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		return (activeOverlay.onTouchDown(x, y));
	}

	@Override
	public void onTouchMove(int x, int y) {
		activeOverlay.onTouchMove(x, y);
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		return (activeOverlay.onTouchUp(x, y));
	}

	public void reloadWaypoints() {
		waypointsByIndex = new Maximum[track.getStatus()];

		for (int i = 0, length = track.maximaTracker.maxima.size(); i < length; i++) {
			Maximum maximum = (Maximum) track.maximaTracker.maxima.get(i);
			// Skips maxima whose position lies past the end of the array or whose type
			// ValueValidator rejects.
			if (maximum.getPosition() < waypointsByIndex.length &&
					ValueValidator.isValid(maximum.getType())) {
				waypointsByIndex[maximum.getPosition()] = maximum;
			}
		}
	}

	public void unregister() {
		PrefRegistry.TdPrefs.videoSkin.removeListener(this);
	}

	@Override
	public void onChanged(PrefValue source) {
		updateView(PrefRegistry.TdPrefs.videoSkin.getValue());
	}
}
