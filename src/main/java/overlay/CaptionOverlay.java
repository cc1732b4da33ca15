package overlay;

import android.graphics.Canvas;

import app.application.BaseApplication;
import app.overlay.DashPainter;

/**
 * A note at the top left that shows while the phone has no data connection (the map needs it).
 */
public class CaptionOverlay extends Overlay {

	private final String text;
	private final float x, y;

	public CaptionOverlay(String text) {
		this.text = text;
		y = screenHeight * 0.15f;
		x = screenWidth * 0.02f;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!BaseApplication.getDataManager().isConnected())
			canvas.drawText(text, x, y, DashPainter.redSubtitlePaint);
	}
}
