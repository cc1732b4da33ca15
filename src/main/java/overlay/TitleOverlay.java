/*
 * Paints the whole canvas a mostly opaque black, then a dark grey band from 25% to 70% of the
 * height, then the text in white, centred horizontally at mid-height.
 */
package overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.ui.Typography;

/**
 * A message in large white text across the middle of a darkened screen.
 */
public class TitleOverlay extends Overlay {

	private final Paint background = new Paint();
	private final Paint band = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String text;

	public TitleOverlay(Resources resources, String text) {
		this.text = text;
		background.setColor(Color.BLACK);
		// An alpha of 221 out of 255 leaves the screen beneath faintly visible.
		background.setAlpha(221);
		band.setColor(Color.DKGRAY);
		textPaint.setTextSize(screenHeight * 0.07f);
		textPaint.setTypeface(Typography.getDefaultTypeface());
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPaint(background);
		canvas.drawRect(0, screenHeight * 0.25f, screenWidth, screenHeight * 0.7f, band);
		// The y given is the text baseline, so the text sits just above the centre line.
		canvas.drawText(text, screenWidth / 2f, screenHeight / 2f, textPaint);
	}
}
