/*
 * Dial variant that adds a "max" label, a back button in the lower-left corner and a touch area
 * that toggles the shared display_max flag. The base class uses that flag to show the max value
 * instead of the current one, and this class uses it to brighten the label. Touches are checked in
 * this order: number area, back button, then the base click area. Subclasses supply the number
 * area and label position, which init reads on every style load.
 */
package com.valdatia.zeiger.zifferblatt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valdatia.basic.Sound;
import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.zeiger.R;

public abstract class ZifferblattLinks extends ZifferblattBase {

	private CanvasButton	backButton;

	private Point				maxPos;
	private Rect				zahlenfeld;

	private String				max;

	public ZifferblattLinks(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = context.getString(R.string.zeiger_max);
	}

	@Override
	protected void doDraw(Canvas c) {
		// White while the max value is shown, dark gray otherwise.
		if (display_max) value_text_mitte.setColor(Color.WHITE);
		else
			value_text_mitte.setColor(Color.DKGRAY);
		c.drawText(max, maxPos.x, maxPos.y, value_text_mitte);
		backButton.drawSelf(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean done = true;
		// Toggles on ACTION_UP only; since display_max is static, every dial switches together.
		if (zahlenfeld.contains(x, y)) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				Sound.click();
				display_max = !display_max;
			}
		} else if (backButton.touch(x, y)) {
			// Finishing assumes the view's context is an Activity; any other context makes the
			// cast throw.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				Sound.click();
				backButton.reset();
				((Activity) getContext()).finish();
			}
		} else
			done = super.onTouchEvent(event);
		return done;
	}

	@Override
	protected void init(Style s, Rect myFrame) {
		int p = myFrame.width();
		// Both bitmaps load at full frame size, and the button rectangle covers the bottom-left
		// corner: for p = 400 it spans (0, 332) to (68, 400).
		Bitmap backButtonPressed = BitmapHelper.getCachedBitmap(getResources(), R.drawable.zeiger_backicon_links_pressed, p, p, true);
		Bitmap backButtonNormal = BitmapHelper.getCachedBitmap(getResources(), R.drawable.zeiger_backicon_links, p, p, true);
		backButton = new CanvasButton(backButtonNormal, backButtonPressed, false, new Rect(0, (int) (p * 0.83), (int) (0.17 * p), p));
		zahlenfeld = getZahlenfeld(s, myFrame);
		maxPos = getMaxPos(s, myFrame);
	}

	protected abstract Rect getZahlenfeld(Style s, Rect myFrame);

	protected abstract Point getMaxPos(Style s, Rect myFrame);
}
