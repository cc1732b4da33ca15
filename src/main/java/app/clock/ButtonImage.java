/*
 * Draws a button as full-canvas bitmaps and switches it to a selected look while a touch lands
 * inside its hit rectangle. pressAt sets the flag that draw reads, and reset clears it. A stacked
 * button paints the overlay over the base; otherwise the overlay replaces the base.
 */
package app.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class ButtonImage
{
	final boolean stacked;
	Bitmap base, overlay;
	Paint p = new Paint();
	Rect rect;
	boolean draw_selected = false;

	/** stacked button... draws both images, when selected **/
	public ButtonImage(final Bitmap base, final Bitmap selected, boolean stacked, Rect jrect)
	{
		this.stacked = stacked;
		this.base = base;
		this.overlay = selected;
		p.setColorFilter(new LightingColorFilter(0xff808080, 0x00000000));
		draw_selected = false;
		rect = jrect;
	}

	public void draw(final Canvas canvas)
	{
		if (draw_selected)
		{
			if (stacked)
			{
				canvas.drawBitmap(base, 0, 0, null);
				canvas.drawBitmap(overlay, 0, 0, null);
			}
			else canvas.drawBitmap(overlay, 0, 0, null);
		}
		else canvas.drawBitmap(base, 0, 0, null);
	}

	public void reset()
	{
		draw_selected = false;
	}

	/**
	 * Returns whether the point lies inside rect. A miss also clears the selected state.
	 */
	public boolean pressAt(final int tx, final int ty)
	{
		if (rect.contains(tx, ty))
		{
			draw_selected = true;
			return true;
		}
		draw_selected = false;
		return false;
	}
}
