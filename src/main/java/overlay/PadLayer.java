/*
 * Turns taps on four translucent fields into route shifts. onTouchDown picks the field under the
 * finger, onTouchMove drops it once the finger leaves, and onTouchUp applies one STEP in that
 * field's direction. That step goes to the track points, the track offset and the
 * latOffset/lonOffset preferences.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.overlay.DashPainter;
import app.prefs.PrefRegistry;

/**
 * The GPS offset pad: four arrow fields around the screen centre move the whole route by 10
 * micro-degrees per tap. The offset is kept for the next load of a stored drive.
 */
public class PadLayer extends TouchOverlay {

	private static final int STEP = 10;
	private final TripRecorder track;
	private final Rect left, up, right, down;
	private Rect touched;

	public PadLayer(TripRecorder track) {
		this.track = track;
		// On a 1000×500 screen, step is 100 and stepY is 50. Left then spans x 200–300, y 100–400,
		// and up spans x 300–700, y 0–100, so the fields touch without overlapping.
		int step = (int) (screenWidth * 0.1), stepY = (int) (screenHeight * 0.1);
		left = new Rect(step * 2, stepY * 2, step * 3, stepY * 8);
		right = new Rect(step * 7, stepY * 2, step * 8, stepY * 8);
		up = new Rect(step * 3, 0, step * 7, stepY * 2);
		down = new Rect(step * 3, stepY * 8, step * 7, stepY * 10);
	}

	@Override
	public void draw(Canvas canvas) {
		for (Rect r : new Rect[] { left, up, right, down })
			canvas.drawRect(r, DashPainter.translucentBlackPaint);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (left.contains(x, y))
			touched = left;
		else if (up.contains(x, y))
			touched = up;
		else if (right.contains(x, y))
			touched = right;
		else if (down.contains(x, y))
			touched = down;
		else
			return false;
		return true;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (touched != null && !touched.contains(x, y))
			touched = null;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (touched == null)
			return false;
		// Up gives lat +10 and down −10; right gives lng +10 and left −10; the other axis stays 0.
		int lat = touched == up ? STEP : touched == down ? -STEP : 0;
		int lng = touched == right ? STEP : touched == left ? -STEP : 0;
		touched = null;
		track.shiftPoints(lat, lng);
		track.adjustOffset(lat, lng);
		PrefRegistry.TdPrefs.latOffset.setValue(PrefRegistry.TdPrefs.latOffset.getValue() + lat);
		PrefRegistry.TdPrefs.lonOffset.setValue(PrefRegistry.TdPrefs.lonOffset.getValue() + lng);
		return true;
	}
}
