/*
 * Draws the consumption value that the chosen correction factor would produce, centred on a scaled
 * image with a unit label below it. At construction it keeps the factor already stored in car info
 * as scale. getWert divides the current fuel and speed values by that scale and multiplies them by
 * the factor passed in through setKorr, then formats them with the vehicle's consumption setting.
 * setSize must run before anything is drawn, because onDraw draws only a black background while
 * the bitmap is null.
 */
package com.valdatia.commons.prefs.activities.bkorr;

import app.obd.DrawableIds;
import app.bluetooth.CrashLogger;
import app.application.BaseApplication;
import app.settings.FuelConsumptionSetting;
import app.ui.Typography;
import app.cache.BitmapCache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rechte Seite für die Benzinkorrektur-Maske
 */
public class RechteSeiteView extends View {
	Bitmap bitmap = null;
	Point center = null;
	Paint labelPaint;
	Paint valuePaint;

	float korrFactor = 1f;
	float scale = 1f;
	String label = "\u00d8 "
			+ BaseApplication.getVehicleProfile().fuelConsumption.getUnitLabel();

	/** Konstruktor */
	public RechteSeiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stored factor at creation time, used later to remove the correction already in
		// effect.
		scale = BaseApplication.getBluetoothManager().getCarInfo().getFuelCorrection(); 
	}

	/** wert bestimmen */
	private String getWert() {
		double realSpeed = CrashLogger.primaryValue;
		double realFuel = CrashLogger.secondaryValue;
		float corrFaktor = scale;
		FuelConsumptionSetting calculator = BaseApplication.getVehicleProfile().fuelConsumption;
		// Swaps the stored factor for the chosen one: with scale 1.1, chosen 1.21 and a fuel value
		// of 11, the value becomes 11 / 1.1 * 1.21 = 12.1. The same is done for speed.
		return calculator.formatModeValue((float) (realFuel / corrFaktor) * korrFactor,
				(float) (realSpeed / corrFaktor) * korrFactor);
	}

	/** Größe neu setzen (und Bitmap reskalieren) */
	public void setSize(int max) {
		Resources res = getResources();
		// The image and text are sized from max: with max 800 the bitmap is 480x480, the label
		// text 48 px and the value text 160 px.
		bitmap = BitmapCache.getBitmap(res, DrawableIds.correctionImage,
				(int) (max * 0.6), (int) (max * 0.6), true);

		labelPaint = new Paint();
		labelPaint.setColor(Color.LTGRAY);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(max * 0.06f);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(Typography.getDefaultTypeface());

		valuePaint = new Paint(labelPaint);
		valuePaint.setTextSize(max * 0.2f);
		valuePaint.setColor(Color.WHITE);
	}

	protected void releaseBitmap() {
		bitmap = null;
	}

	/** on draw */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (center == null) {
			// The centre is computed once on the first draw, so later size changes don't move the
			// content.
			center = new Point(getWidth() / 2, getHeight() / 2);
		}

		canvas.drawColor(Color.BLACK);

		if (bitmap != null) {

			// bild zeichnen
			canvas.drawBitmap(bitmap, center.x - bitmap.getWidth() / 2f, center.y
					- bitmap.getHeight() / 2f, null);

			// wert
			String wert = getWert();
			canvas.drawText(wert, center.x, center.y, valuePaint);
			// The label baseline sits two label-text heights below the value's baseline.
			canvas.drawText(label, center.x, center.y + labelPaint.getTextSize()
					* 2f, labelPaint);
		}

	}

	/** korrekturfaktor setzen */
	protected void setKorr(float korr) {
		this.korrFactor = korr;
	}

}
