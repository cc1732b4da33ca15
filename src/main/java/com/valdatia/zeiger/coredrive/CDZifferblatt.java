/*
 * Draws a gauge overlay with an extra button image in its lower part and handles taps on that
 * button to signal a maximum reset. prepareStyle builds the button from the style's face and bezel
 * bitmaps at the view's width, so it must run before drawForeground or onTouchEvent use the
 * button. A touch inside the button is consumed; only its ACTION_UP plays a click, resets the
 * button and calls the listener given to setOnMaxResetListener, while touches outside pass to the
 * superclass.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.clock.ButtonImage;
import app.clock.FaceStyle;
import app.clock.GaugeOverlayView;
import app.ui.SoundPlayer;

/**
 * Zifferblatt für den Core-Drive mit einer Schaltfläche zum Zurücksetzen des Maximalwerts
 */
public class CDZifferblatt extends GaugeOverlayView {
	ButtonImage maxResetOverlay;

	View.OnClickListener maxResetListener;

	public CDZifferblatt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawForeground(Canvas canvas) {
		super.drawForeground(canvas);
		maxResetOverlay.draw(canvas);
	}

	@Override
	protected Point computeLabelPoint(FaceStyle style, Rect size) {
		// Both terms scale with centerY; for centerY 200 and a shadow radius of 0.1 this gives 96
		// + 20 = 116.
		int py = (int) (0.48F * size.centerY() + style.getShadowRadius() * size.centerY());
		return new Point(size.centerX(), py);
	}

	@Override
	protected Point computeLowerPoint(FaceStyle style, Rect size) {
		int lpy = (int) (1.54F * size.centerY());
		int lpx = (int) (1.45F * size.centerX());
		return new Point(lpx, lpy);
	}

	@Override
	protected Bitmap createHandBitmap(FaceStyle style, Rect size) {
		return style.loadBrand(getContext(), (int) (0.93 * size.width()), (int) (0.93 * size.width()));
	}

	@Override
	protected Bitmap createDialBitmap(FaceStyle style, Rect size) {
		return style.loadSecondHandTip(getContext(), size.width(), size.width());
	}

	@Override
	protected void prepareStyle(FaceStyle style, Rect size) {
		super.prepareStyle(style, size);

		int w = size.width();

		Bitmap bezel = style.loadBezel(getContext(), w, w);
		Bitmap face = style.loadFaceBitmap(getContext(), w, w);

		// The vertical edges also come from the width, which assumes a square view; for w 400 the
		// button covers (100, 328) to (300, 400).
		maxResetOverlay = new ButtonImage(face, bezel, true, new Rect((int) (w*.25), (int) (w*.82), (int) (w*0.75), w));
	}

	public String getDisplayedEinheit() {
		if (gauge != null)
			return gauge.getCenterText();
		return "";
	}

	@Override
	protected Point textAnchor(FaceStyle style, Rect size) {
		// Both coordinates derive from centerX, so x is 0.67 and y is 1.54 times the horizontal
		// center.
		return new Point((int) (0.67F * size.centerX()),	(int) (1.54F * size.centerX()));
	}

	@Override
	protected Rect touchArea(FaceStyle style, Rect size) {
		int w = size.width();
		// For w 400 this is (100, 260) to (300, 324), just above the button rectangle.
		return new Rect((int) (w*0.25), (int) (w*0.65), (int) (w*0.75), (int) (w*0.81));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int mx = (int) event.getX();
		int my = (int) event.getY();
		if (maxResetOverlay.pressAt(mx, my)) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				SoundPlayer.playClick();
				maxResetOverlay.reset();
				maxResetListener.onClick(this);
			}
			// Consuming every action inside the button, not only ACTION_UP, keeps the gesture here
			// so the final ACTION_UP arrives.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setOnMaxResetListener(View.OnClickListener maxResetListener) {
		this.maxResetListener = maxResetListener;
	}
}
