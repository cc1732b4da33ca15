/*
 * Draws a darkened screen with a grey band and three texts on it. The value is right-aligned and
 * the unit left-aligned on either side of valueX, on one baseline, with the title centred below.
 * setValues stores new texts and moves valueX so the value-plus-unit pair is centred, while the
 * title stays at the screen centre.
 */
package overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.ui.Typography;

/**
 * The pop-up of a new maximum during a live drive: value and unit large, its name below.
 */
public class ValueOverlay extends Overlay {

	private final Paint background = new Paint();
	private final Paint band = new Paint();
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unitPaint;
	private final Paint titlePaint;
	private String value = "", unit = "", title = "";
	private int valueX;
	private final int titleX, valueY, titleY;
	private final float gap;

	public ValueOverlay(Resources resources) {
		background.setColor(Color.BLACK);
		background.setAlpha(221);
		band.setColor(Color.DKGRAY);
		valuePaint.setFakeBoldText(true);
		valuePaint.setColor(Color.WHITE);
		valuePaint.setTypeface(Typography.getDefaultTypeface());
		valuePaint.setTextSize(screenHeight * 0.19f);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		// unitPaint and titlePaint copy valuePaint's bold, white and typeface settings, then
		// change only size and alignment.
		unitPaint = new Paint(valuePaint);
		unitPaint.setTextSize(screenHeight * 0.1f);
		unitPaint.setTextAlign(Paint.Align.LEFT);
		titlePaint = new Paint(valuePaint);
		titlePaint.setTextSize(screenHeight * 0.07f);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		valueX = titleX = screenWidth / 2;
		valueY = (int) (screenHeight * 0.49f);
		titleY = (int) (screenHeight * 0.58f);
		gap = screenWidth * 0.005f;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPaint(background);
		canvas.drawRect(0, screenHeight * 0.25f, screenWidth, screenHeight * 0.75f, band);
		canvas.drawText(value, valueX - gap, valueY, valuePaint);
		canvas.drawText(unit, valueX + gap, valueY, unitPaint);
		canvas.drawText(title, titleX, titleY, titlePaint);
	}

	/**
	 * Value and unit are centred together on the screen.
	 */
	public void setValues(String value, String unit, String title) {
		this.value = value;
		this.unit = unit;
		this.title = title;
		float valueWidth = valuePaint.measureText(value);
		float total = valueWidth + unitPaint.measureText(unit);
		// Example, ignoring gap: width 1000, value 120 px, unit 60 px gives total 180 and valueX =
		// 500 + (120 − 90) = 530. The value then spans 410–530 and the unit 530–590, centred on
		// 500.
		valueX = (int) (screenWidth / 2 + (valueWidth - total / 2));
	}
}
