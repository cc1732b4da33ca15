package app.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one of two full-canvas bitmaps, chosen by selectOnBitmap or selectOffBitmap and starting
 * with the on image. pressAt marks the image pressed when the point is inside rect, and draw then
 * paints it through a filter that roughly halves each color channel. reset clears the pressed
 * look.
 */
public class ToggleImage
{
	Bitmap on,off,current;
	Paint p = new Paint();
	Rect rect;
	boolean draw_selected = false;

	public ToggleImage(final Bitmap _on, final Bitmap _off,Rect jrect)
	{
		on = _on;
		off = _off;
		current = on;
		p.setColorFilter(new LightingColorFilter(0xff808080, 0x00000000));
		draw_selected = false;
		rect = jrect;
	}
	
	public void draw(final Canvas canvas)
	{
		if (draw_selected)
			canvas.drawBitmap(current, 0, 0, p);
		else canvas.drawBitmap(current, 0, 0, null);
	}
	
	public void reset()
	{
		draw_selected = false;
	}
	
	public void selectOnBitmap()
	{
		current = on;
	}
	
	public void selectOffBitmap()
	{
		current = off;
	}

	/**
	 * Returns whether the point lies inside rect, and a miss clears the pressed look.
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
