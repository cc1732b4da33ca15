package overlay;

import android.graphics.Canvas;

import app.overlay.DashPainter;

/**
 * A fixed outlined text at the top left, e.g. the name of the mode.
 */
public class LabelOverlay extends Overlay {

	private final String text;
	private final float x, y;

	public LabelOverlay(String text) {
		this.text = text;
		y = screenHeight * 0.08f;
		x = screenWidth * 0.02f;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawText(text, x, y, DashPainter.titleOutlinePaint);
		canvas.drawText(text, x, y, DashPainter.titleTextPaint);
	}
}
