/*
 * Base for one tappable tile in a dashboard row: it paints a background, vertical lines on both
 * side edges, a value and a title centered in its bounds, and turns a press and release inside
 * those bounds into an action. Subclasses only supply getTitle, getValue and onSelect. bounds
 * starts as an empty Rect, so setBounds must be called before the tile can be drawn in place or
 * can accept touches. A touch counts as a tap only if it goes down inside the bounds and does not
 * move outside them before release; each counted tap also plays a click.
 */
package app.wheel.item;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import overlay.TouchOverlay;

public abstract class InfoItem extends TouchOverlay {

	TripRecorder recorder;
	TrackCursor indexSource;
	private Rect bounds = new Rect();
	private float centerX, valueY, titleY;
	private String message = "";
	private boolean pressed = false;

	private boolean showZero = false;

	public InfoItem(TripRecorder recorder, TrackCursor indexSource) {
		this.recorder = recorder;
		this.indexSource = indexSource;
	}

	public abstract String getTitle();

	public abstract String getValue();

	public abstract void onSelect();

	@Override
	public void draw(Canvas canvas) {

		canvas.drawRect(bounds, DashPainter.itemBackgroundPaint);

		float l = bounds.left;
		float r = bounds.right;
		float h = bounds.bottom;
		canvas.drawLine(l, 0, l, h, DashPainter.itemLinePaint);
		canvas.drawLine(r, 0, r, bounds.bottom, DashPainter.itemLinePaint);

		if (showZero) {
			canvas.drawText("0", centerX, valueY, DashPainter.itemValuePaint);

		} else {
			canvas.drawText(getValue(), centerX, valueY, DashPainter.itemValuePaint);
		}

		canvas.drawText(getTitle(), centerX, titleY, DashPainter.itemLinePaint);

	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (bounds.contains(x, y)) {
			pressed = true;
			return true;
		}
		return false;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (pressed) {
			if (!bounds.contains(x, y)) {
				pressed = false;
			}
		}
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (pressed) {
			if (showZero) {
				Toasts.showShortToast(BaseApplication.getAppContext(), message);
			} else {
				onSelect();
			}
			pressed = false;
			SoundPlayer.playClick();
			return true;
		}
		return false;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
		centerX = bounds.centerX();
		// The value's baseline sits at 85% of the bottom edge and the title's at 30%. For example,
		// bottom 120 gives valueY 102 and titleY 36. Both are taken from bottom rather than
		// height, so the layout assumes a top of 0.
		valueY = (int) (0.85f * bounds.bottom);
		titleY = (int) (0.30f * bounds.bottom);
	}

}
