/*
 * Bitmap button drawn on a caller's Canvas: touch hit-tests a point and latches pressed, drawSelf
 * picks the bitmap from that flag, and reset clears it.
 */
package com.valdatia.zeiger.zifferblatt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class CanvasButton
{
	Bitmap normalBMP;      // Zeichenvorlagen
	Bitmap pressedBMP;
	final boolean hover;   // Effekt
	boolean pressed = false;    // Button-Toggle
	Rect frame;
	Paint hoverPaint = new Paint();

	public CanvasButton(Bitmap normal, Bitmap pressed, boolean hover2,
			Rect touchzone)
	{
		normalBMP = normal;
		pressedBMP = pressed;
		hover = hover2;
		hoverPaint.setColorFilter(new LightingColorFilter(0xff808080, 0));
		this.pressed = false;
		this.frame = touchzone;
	}

	/**
	 * Returns true and sets pressed for a point inside frame; any miss clears pressed.
	 */
	public boolean touch(int x, int y)
	{
		boolean temp = true;
		if (frame.contains(x, y)) pressed = true;
		else{
			pressed = false;
			temp = false;
		}
		return temp;
	}

	/**
	 * Bitmaps are drawn at the origin, so their placement comes from the bitmaps themselves.
	 */
	public void drawSelf(Canvas canvas)
	{
		if (pressed)
		{
			if (hover)
			{
				// With hover, the pressed bitmap is an overlay on top of the normal one rather
				// than a replacement.
				canvas.drawBitmap(normalBMP, 0, 0, null);
				canvas.drawBitmap(pressedBMP, 0, 0, null);
			} 
			else
			{
				canvas.drawBitmap(pressedBMP, 0, 0, null);
			}
		} 
		else
		{
			canvas.drawBitmap(normalBMP, 0, 0, null);
		}
	}

	public void reset()
	{
		pressed = false;
	}
}
