/*
 * Switch button whose shown bitmap is chosen by setNormal or setPressed and read back by isAktiv,
 * while touch only tracks a finger on the frame; while it is touched, the chosen bitmap is drawn
 * through a darkening filter.
 */
package com.valdatia.zeiger.zifferblatt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class CanvasSwitchButton
{
	Bitmap normalBMP;      // Zeichenvorlagen
	Bitmap aktivBMP;
	Bitmap selected;
	boolean pressed = false;    // Button-Toggle
	Rect frame;
	Paint hoverPaint = new Paint();

	public CanvasSwitchButton(Bitmap normal, Bitmap pressed, Rect touchzone)
	{
		normalBMP = normal;
		aktivBMP = pressed;
		selected = normal;
		// The multiplier 0x80 on each colour channel roughly halves the brightness.
		hoverPaint.setColorFilter(new LightingColorFilter(0xff808080, 0));
		this.pressed = false;
		this.frame = touchzone;
	}

	public boolean touch(int x, int y)
	{
		boolean temp = true;
		if (frame.contains(x, y))
			pressed = true;
		else
		{
			pressed = false;
			temp = false;
		}
		return temp;
	}

	public void drawSelf(Canvas canvas)
	{
		if (pressed)
		{
			canvas.drawBitmap(selected, 0, 0, hoverPaint);
		} else
		{
			canvas.drawBitmap(selected, 0, 0, null);
		}
	}

	public void reset()
	{
		pressed = false;
	}

	public void setNormal()
	{
		selected = normalBMP;
	}

	public void setPressed()
	{
		selected = aktivBMP;
	}

	/**
	 * Reference test: true after setPressed, or always if both bitmaps are the same object.
	 */
	public boolean isAktiv()
	{
		return selected == aktivBMP;
	}

}
