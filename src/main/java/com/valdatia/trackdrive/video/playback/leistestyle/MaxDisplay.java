/*
 * Shows the current speed and its unit above the screen centre, and after newMax temporarily
 * replaces them with a maximum's value, unit and label in the accent colour. newMax makes the
 * maximum visible and schedules a fade four seconds later. The handler then lowers alpha by 50
 * every 100 ms and, once it reaches zero, clears the texts so drawSelf shows the speed again.
 */
package com.valdatia.trackdrive.video.playback.leistestyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.track.max.Maxima;

public class MaxDisplay extends GFXLeiste
{
	/** Die anzuzeigende Geschwindigkeit */
	private float speed;

	/** Zeigt Max-Anzeige an? */
	boolean maxVisi = false;
	/** Alpha des Texts */
	int alpha = 0;

	// Anzeige der Max-Werte

	String text_unit = "";
	String text_einh = "";
	String toptext = "";

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (maxPaint != null)
			{
				maxPaint.setShadowLayer(0, 0, 0, Color.BLACK);

				// From 250 the alpha steps 200, 150, 100, 50 and hides on the fifth message, about
				// 4.4 s after newMax; at zero nothing further is scheduled.
				if (alpha > 0)
				{
					alpha -= 50;
					if (alpha <= 0)
					{
						maxVisi = false;
						maxPaint.setAlpha(0);
						text_unit = "";
						text_einh = "";
						toptext = "";
					}
					else
					{
						maxPaint.setAlpha(alpha);
						this.sendEmptyMessageDelayed(0, 100);
					}
				}
			}
		}
	};

	/** Für Max */
	final Paint maxPaint = new Paint(paintZahlGross);
	private final Paint speedPaint;

	private final float textSizeBig;
	private final float textSizeSmall;
	private final Point p;

	public MaxDisplay(int x, int y)
	{
		super(x, y);

		maxPaint.setColor(DDApp.getContext().getResources().getColor(R.color.color_selected));
		speedPaint = new Paint(paintZahlGross);
		speedPaint.setShadowLayer(5, 0, 0, Color.BLACK);

		textSizeBig = screeny * 0.150f;
		textSizeSmall = screeny * 0.050f;
		// Anchor at 55% width and 30.5% height: the big text ends one margin left of it and the
		// unit text starts at it.
		p = new Point((int) (screenx * 0.550f), (int) (screeny * 0.305f));
	}

	@Override
	public void newValue(float value)
	{
		speed = value;
	}

	@Override
	public void drawSelf(Canvas canvas)
	{
		if (maxVisi)
		{
			maxPaint.setTextAlign(Align.RIGHT);
			maxPaint.setTextSize(textSizeBig);
			canvas.drawText(text_unit, p.x - xmargin, p.y, maxPaint);
		}
		else
		{
			speedPaint.setTextAlign(Align.RIGHT);
			speedPaint.setTextSize(textSizeBig);
			canvas.drawText(DDApp.units().speed.getWert(speed), p.x - xmargin, p.y, speedPaint);
		}

		if (maxVisi)
		{
			maxPaint.setTextAlign(Align.LEFT);
			maxPaint.setTextSize(textSizeSmall);
			canvas.drawText(text_einh, p.x, p.y, maxPaint);
			maxPaint.setTextAlign(Align.CENTER);
			maxPaint.setTextSize(textSizeSmall);
			canvas.drawText(toptext, mitte, p.y - textSizeBig, maxPaint);
		}
		else
		{
			speedPaint.setTextAlign(Align.LEFT);
			speedPaint.setTextSize(textSizeSmall);
			canvas.drawText(DDApp.units().speed.getEinheit(), p.x, p.y, speedPaint);
		}
	}

	/** Neues Maximum */
	void newMax(Maxima m)
	{
		// Laufendes Ausblenden abbrechen
		handler.removeMessages(0);

		// This shadow lasts only until the first fade step, which clears it again.
		maxPaint.setShadowLayer(3, 0, 0, Color.BLACK);

		alpha = 250;
		maxPaint.setAlpha(alpha);
		maxVisi = true;

		text_unit = m.getWertForMarker();
		text_einh = m.getEinheitPure();
		toptext = m.getBezeichnung();

		handler.sendEmptyMessageDelayed(0, 4000);
	}

}
