/*
 * Dial view that adds a max-reset button on top of the base gauge overlay and places its texts and
 * bitmaps at fractions of the view rectangle. prepareStyle has to run before drawing or touch
 * handling, because only it creates overlay2, which drawForeground and onTouchEvent use.
 * formatValue and getDisplayedEinheit let the trip panel show the current gauge's trip text and
 * unit.
 */
package com.valdatia.zeiger.fueldrive;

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
 * Ziffernblatt.
 */
public class FDZifferblatt extends GaugeOverlayView {
	ButtonImage overlay2;

	View.OnClickListener maxResetListener;

	public FDZifferblatt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * für FD zusätzlich overlay2 zeichnen
	 */
	@Override
	protected void drawForeground(Canvas canvas) {
		super.drawForeground(canvas);

		overlay2.draw(canvas);
	}

	@Override
	protected Point computeLabelPoint(FaceStyle s, Rect r) {
		// Label height grows with the shadow radius: a centre y of 200 and a radius of 0.1 give
		// 0.48*200 + 0.1*200 = 116.
		return new Point(r.centerX(), (int) (0.48f * r.centerY() + s.getShadowRadius() * r.centerY()));
	}

	@Override
	protected Point computeLowerPoint(FaceStyle s, Rect r) {
		return new Point((int) (1.45f * r.centerX()), (int) (1.54f * r.centerY()));
	}

	@Override
	protected Bitmap createHandBitmap(FaceStyle s, Rect r) {
		return s.loadBrand(getContext(), (int) (0.93 * r.width()), (int) (0.93 * r.width()));
	}

	@Override
	protected Bitmap createDialBitmap(FaceStyle s, Rect r) {
		return s.loadSecondHandTip(getContext(), r.width(), r.width());
	}

	@Override
	protected void prepareStyle(FaceStyle s, Rect r) {
		super.prepareStyle(s, r);

		int w = r.width();
		Context ctx = getContext();

		Bitmap bezel = s.loadBezel(ctx, w, w);
		Bitmap face = s.loadFaceBitmap(ctx, w, w);

		// The button fills a bottom band from 82% of the width down to the edge; on a 400-pixel
		// face that is x 100 to 300 and y 328 to 400.
		overlay2 = new ButtonImage(
				face,
				bezel,
				true,
				new Rect((int) (0.25 * w), (int) (0.82 * w), (int) (0.75 * w), w));
	}

	/**
	 * Beschriftung im Ziffernblatt
	 */
	public String getDisplayedEinheit() {
		return gauge == null ? "" : gauge.getCenterText();
	}

	@Override
	protected Point textAnchor(FaceStyle s, Rect r) {
		return new Point((int) (0.67f * r.centerX()), (int) (1.54f * r.centerX()));
	}

	@Override
	protected Rect touchArea(FaceStyle s, Rect r) {
		int w = r.width();
		return new Rect((int) (0.25 * w), (int) (0.65 * w), (int) (0.75 * w), (int) (0.81 * w));
	}

	/**
	 * Gibt den Wert an den angezeigten Datentyp weiter.
	 */
	public String formatValue(double zeit, double strecke, double liter) {
		return gauge == null ? "-" : ((BaseGauge) gauge).formatReading(zeit, strecke, liter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Max-Reset-Schaltfläche
		if (overlay2.pressAt(x, y)) {
			// Presses inside the button are consumed for every action, but the click sound, the
			// reset and the listener call happen only on release, so the listener must be set
			// before then.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				SoundPlayer.playClick();
				overlay2.reset();
				maxResetListener.onClick(this);
			}
			return true;
		}

		return super.onTouchEvent(event);
	}

	public void setOnMaxResetListener(View.OnClickListener l) {
		maxResetListener = l;
	}
}
