package overlay;

import android.graphics.Canvas;
import android.os.SystemClock;

import app.overlay.DashPainter;

/**
 * The blinking "# REC" mark at the top right while a drive is recorded.
 */
public class RecIndicator extends Overlay {

	private static final String TEXT = "# REC";

	@Override
	public void draw(Canvas canvas) {
		// Shown in the first half of every second.
		if (SystemClock.uptimeMillis() % 1000 >= 500)
			return;
		float x = screenWidth - DashPainter.recordTextPaint.measureText(TEXT) - screenWidth * 0.02f;
		float y = screenHeight * 0.1f;
		canvas.drawText(TEXT, x, y, DashPainter.recordOutlinePaint);
		canvas.drawText(TEXT, x, y, DashPainter.recordTextPaint);
	}
}
