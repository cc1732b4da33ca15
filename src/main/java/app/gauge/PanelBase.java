package app.gauge;

import android.graphics.Canvas;

import app.analysis.TripRecorder;
import app.maxima.Maximum;

/**
 * A panel drawn over a stored trip: it takes the trip's values at a sample position, draws itself
 * and handles touches.
 */
public abstract class PanelBase {

    public abstract void draw(Canvas canvas);

    public abstract boolean onTouchDown(int x, int y);

    public abstract void onTouchMove(int x, int y);

    public abstract boolean onTouchUp(int x, int y);

    /** Values between sample index and index + 1, at fraction (0 to 1) of the way. */
    public abstract void update(TripRecorder recorder, int index, float fraction);

    public abstract void showMaximum(Maximum maximum);

    /** Linear blend: f = 0 gives a, f = 1 gives b. */
    protected static float interpolate(float f, float a, float b) {
        return a + (b - a) * f;
    }
}
