package overlay;

import android.graphics.Canvas;

import app.analysis.TrackCursor;

/**
 * Lets the finger drag a cursor along the route: a touch near the cursor's marker takes the
 * gesture, and every move seeks the route point nearest to the finger.
 */
public class TouchLayer extends TouchOverlay {

	private final TrackCursor cursor;
	private boolean touched;
	private int downX, downY;

	public TouchLayer(TrackCursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public void draw(Canvas canvas) {
		// The cursor is drawn by its map marker.
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (!cursor.isNear(x, y))
			return false;
		touched = true;
		downX = x;
		downY = y;
		return true;
	}

	@Override
	public void onTouchMove(int x, int y) {
		// A move of more than 20 px makes it a drag, which does not count as a click.
		if (touched && Math.abs(x - downX) + Math.abs(y - downY) > 20)
			touched = false;
		cursor.seekNearest(x, y);
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		return touched;
	}
}
