/*
 * Round gauge scale: the constructor renders once, into a background bitmap, an optional arc, the
 * style's scale image turned by drehung, and the labels from the DatenTyp spread evenly over a
 * 220-degree sweep. drawSelf only copies that bitmap, and drawMaxes paints the peak range as a
 * ring of small blocks from fractions like those of DatenTyp.getMaxes. After clear recycles the
 * bitmap, drawSelf draws nothing.
 */
package com.valdatia.zeiger.zifferblatt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valdatia.basic.Typo;

public class Skala
{
	public static enum SkalaTyp
	{
		zwei_sieben, drei_sieben, vier_sieben, zwei_acht, drei_acht, vier_acht;
	}

	// Variablen
	Context mContext;
	Style mStyle;
	public float minWinkel, maxWinkel, rangeWinkel;
	Rect myFrame;
	Bitmap myBackGround;
	/**
	 * Number of peak-marker segments on the sweep, set from the scale type.
	 */
	protected int maxbereiche;
	private Paint zahlenPaint = new Paint(), maxPaint = new Paint(),
			strichPaint = new Paint(), arcPaint = new Paint();
	DatenTyp myDatenTyp;

	float maxPC = 0.03f;
	Rect maxblock;

	// //////////////////////////////////

	public Skala(Context context, Style style, Rect frame, DatenTyp typ)
	{
		this(context, style, frame, typ, 0f);
	}
	
	public Skala(Context context, Style style, Rect frame, DatenTyp typ,
			float drehung)
	{

		mContext = context;
		mStyle = style;
		this.myFrame = frame;
		this.myDatenTyp = typ;

		this.setMaxbereiche(typ.getSkalaTyp());

		zahlenPaint.setTypeface(Typo.getTypefaceNumber());
		zahlenPaint.setAntiAlias(true);
		zahlenPaint.setTextAlign(Paint.Align.CENTER);
		zahlenPaint.setFakeBoldText(true);
		maxPaint.setColor(0xffa00000);
		maxPaint.setStyle(Paint.Style.FILL);
		maxPaint.setAntiAlias(true);
		strichPaint.setColor(0xffffff00);
		strichPaint.setStrokeWidth(2);
		strichPaint.setStyle(Paint.Style.STROKE);
		strichPaint.setAntiAlias(true);
		arcPaint.setColor(0xffffffff);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);
		arcPaint.setStrokeCap(Paint.Cap.BUTT);
		zahlenPaint.setColor(style.getSkalaColor());
		zahlenPaint.setTextSize(frame.height() * 0.045f);

		// Winkel der Skala:
		this.setWinkel(drehung);
		Bitmap newWriteBMP = null, raw = style.getScaleBMP(mContext,
				frame.width(), frame.height(), typ.getSkalaTyp());

		newWriteBMP = Bitmap
				.createBitmap(raw.getWidth(), raw.getHeight(),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newWriteBMP);
		// //////////////RAHMEN///////////////////////::
		canvas.save();

		if (style.isArc())
		{
			float diff = frame.width() * 0.089f;
			RectF oval = new RectF(frame.left + diff, frame.top + diff,
					frame.right - diff, frame.bottom - diff);
			arcPaint.setStrokeWidth(frame.width() * 0.05f);

			// Canvas arcs start at three o'clock, so 90 is subtracted to make 0 point up as the
			// labels do; the arc overhangs both ends by 2 degrees.
			canvas.drawArc(oval, minWinkel - 90 - 2, rangeWinkel + 4, false,
					arcPaint);
		}
		// Bereich drehen, so dass Skala die gleiche Ausrichtung hat
		canvas.rotate(drehung, frame.centerX(), frame.centerY());

		this.clipCanvas(canvas, this.myFrame);

		canvas.drawBitmap(raw, 0f, 0f, null);

		// Labels are drawn after restore, so they are not rotated; drehung reaches them through
		// minWinkel.
		canvas.restore();

		String[] texte = typ.getSkalaZahlen();
		if (texte != null) // Zahlen-> Skala
		{
			int grosseStriche = texte.length;
			double geradStriche[] = new double[grosseStriche];
			// Labels split the sweep evenly; for example, 12 labels sit 220 / 11 = 20 degrees
			// apart.
			double stepAngle = (maxWinkel - minWinkel) / (grosseStriche - 1);

			Rect bounds = new Rect();

			zahlenPaint.getTextBounds("0", 0, 1, bounds);

			float textsize = bounds.height();
			float textbreite, radius = frame.height() * 0.5f, xp, yp;
			float radius_i = style.getZahlenRadius() * radius;
			float extra = style.getSkalaExtra();
			// Marker block centred horizontally near the top of the frame; drawMaxes rotates the
			// canvas about the centre to place each copy.
			maxblock = new Rect((int) (frame.centerX() - frame.width()
					* style.getMaxWidth(typ.getSkalaTyp())), (int) (frame
					.top + frame.height() * (0.045f + extra)),
					(int) (frame.centerX() + frame.width()
							* style.getMaxWidth(typ.getSkalaTyp())),
					(int) (frame.top + frame.height() * (0.065f + extra)));

			// Zeichne Zahlen:
			for (int i = 0; i < grosseStriche; i++)
			{
				double winkel = minWinkel + i * stepAngle;
				geradStriche[i] = Math.toRadians(winkel);

				textbreite = zahlenPaint.measureText(texte[i]);

				// Angles run clockwise from straight up, hence sin for x and minus cos for y; each
				// label is pulled inward by half its width or height so it sits inside radius_i.
				xp = (int) (frame.centerX() + (radius_i - textbreite * 0.5)
						* Math.sin(geradStriche[i]));
				yp = (int) (frame.centerY() - (radius_i - textsize * 0.5)
						* Math.cos(geradStriche[i]));

				// drawText takes a baseline, so half the text height is added to centre the digit
				// vertically.
				canvas.drawText(texte[i], xp, yp + 0.5f * textsize, zahlenPaint);
			}
		}
		myBackGround = newWriteBMP;
	}

	public void clear()
	{
		Bitmap b = myBackGround;
		myBackGround = null;
		b.recycle();
	}

	// ///////////////////////////////////////////////////////
	public void setWinkel(float drehung)
	{
		// The sweep spans 110 degrees on each side of up, shifted by drehung.
		minWinkel = -110 + drehung;
		maxWinkel = 110 + drehung;

		rangeWinkel = maxWinkel - minWinkel;
	}

	// ///////////////////////////////////////////////////////
	protected void clipCanvas(Canvas canvas, Rect theFrame)
	{
	}

	// ///////////////////////////////////////////////////////
	public void drawSelf(Canvas canvas)
	{
		if (myBackGround != null)
		{
			canvas.drawBitmap(myBackGround, 0, 0, null);
		}
	}

	// ///////////////////////////////////////////////////////
	public void setMaxbereiche(SkalaTyp typ)
	{
		switch (typ)
		{
		case zwei_sieben:
			maxbereiche = 21;
			break;
		case drei_sieben:
			maxbereiche = 28;
			break;
		case vier_sieben:
			maxbereiche = 35;
			break;
		case zwei_acht:
			maxbereiche = 24;
			break;
		case drei_acht:
			maxbereiche = 32;
			break;
		case vier_acht:
			maxbereiche = 40;
			break;
		}
	}

	void drawMaxes(Canvas canvas, double[] maxes)
	{
		if (this.myFrame == null) return;
		if (this.myDatenTyp == null) return;

		int onR = mStyle.getMaxColorOnR();
		int onL = this.myDatenTyp.maxColorUni() ? onR : mStyle.getMaxColorOnL();
		int offL = mStyle.getMaxColorOff();

		// Fractions become segment indices: with 21 segments, maxes of 0.2, 0.5 and 0.9 give 4, 11
		// and 19 (10.5 rounds up), lighting segments 4 to 18, with 4 to 10 in the left colour.
		int startLeft = (int) Math.round(maxes[0] * this.maxbereiche);
		int mitte = (int) Math.round(maxes[1] * this.maxbereiche);
		int endRight = (int) Math.round(maxes[2] * this.maxbereiche);

		// With no peak range and unlit segments hidden, there is nothing to draw.
		if (!mStyle.drawMaxOff() && startLeft == mitte && mitte == endRight)
		{
			return;
		}

		double stepping = rangeWinkel / this.maxbereiche;
		int x = myFrame.centerX(), y = myFrame.centerY();
		canvas.save();
		// Starting half a step early and rotating before each block centres segment i at minWinkel
		// + (i + 0.5) steps.
		canvas.rotate((float) (minWinkel - 0.5 * stepping), x, y);
		if (mStyle.drawMaxOff())
		{
			for (int i = 0; i < this.maxbereiche; i++)
			{
				canvas.rotate((float) stepping, x, y);
				if (i >= startLeft && i < endRight)
				{
					if (i < mitte)
					{
						maxPaint.setColor(onL);
					} else
					{
						maxPaint.setColor(onR);
					}
				} else
				{
					maxPaint.setColor(offL);
				}
				canvas.drawRect(maxblock, maxPaint);
			}
		} else
		{
			// Skips straight to the first lit segment without drawing the ones before it.
			canvas.rotate((float) (startLeft * stepping), x, y);
			for (int i = startLeft; i < endRight; i++)
			{
				canvas.rotate((float) stepping, x, y);
				if (i < mitte)
				{
					maxPaint.setColor(onL);
				} else
				{
					maxPaint.setColor(onR);
				}
				canvas.drawRect(maxblock, maxPaint);
			}
		}
		canvas.restore();
	}
}
