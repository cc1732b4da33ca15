/*
 * Draws a longitudinal acceleration bar in the right-hand panel. The constructor precomputes a row
 * of equally spaced segment rectangles, and newValue stores the latest reading. drawSelf fills a
 * share of those segments, green for positive values and red for zero or negative ones, then
 * prints the formatted value and its unit. The layout reads static screen fields set by the
 * GFXLeiste constructor, which instance initializers see because they run after super(x, y).
 */
package com.valdatia.trackdrive.video.playback.leistestyle;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Shader;

import com.valdatia.commons.main.system.DDApp;

public class GlangsLeiste extends GFXLeiste
{
	/** Länge des Balken */
	private final int span;

	// G-LANGS Leiste
	float langswert;
	private final Rect box_bg = new Rect((int) (mitte + screenx * 0.21f), bg_top, screenx, bg_bottom);
	private final Rect balken = new Rect((int) (mitte + screenx * 0.22f), (box_bg.height() / 10) + box_bg.centerY(),
			(int) (screenx * 0.99f), box_bg.bottom - (box_bg.height() / 10));

	private final Paint paintGross= new Paint(paintZahlGross);
	private final Paint paintKlein;
	private final Paint paintBezeichnung;
	private final Paint paintThr;
	private final Paint paintBrk;
	/**
	 * This instance field hides the inherited static paintLeer, so empty segments here get the
	 * grey gradient instead of the plain light-grey fill.
	 */
	private final Paint paintLeer;

	/** Anzahl aller Striche */
	private final int anzahl_striche;
	/** Hier sind alle möglichen Rects für Striche gespeichert */
	private final Rect[] rects;

	public GlangsLeiste(int x, int y)
	{
		super(x, y);

		paintGross.setTextAlign(Align.LEFT);

		paintKlein = new Paint(paintZahlKlein);
		paintKlein.setTextAlign(Align.RIGHT);

		this.span = balken.width();

		// Text für Bezeichnungen
		paintBezeichnung = new Paint(paintZahlKlein);
		paintBezeichnung.setTextAlign(Align.CENTER);

		// Balken beim Beschleunigen
		paintThr = new Paint();
		LinearGradient lingrad1 = new LinearGradient(balken.left, balken.top, balken.left, balken.bottom, 0xFF87A400,
				0xFF263A00, Shader.TileMode.CLAMP);
		paintThr.setShader(lingrad1);

		// Balken beim Bremsen
		paintBrk = new Paint();
		LinearGradient lingrad2 = new LinearGradient(balken.left, balken.top, balken.left, balken.bottom, 0xFFCD0000,
				0xFF5B0000, Shader.TileMode.CLAMP);
		paintBrk.setShader(lingrad2);

		// Shader für leere Striche
		paintLeer = new Paint();
		paintLeer.setStyle(Paint.Style.FILL);
		LinearGradient gradient = new LinearGradient(balken.left, balken.top, balken.left, balken.bottom, 0xffc0c0c0,
				0xff707070, Shader.TileMode.CLAMP);
		paintLeer.setShader(gradient);

		int strichbreite = (int) (screenx * 0.005f);
		int luckenbreite = (int) (screenx * 0.0025f);
		final int top_stricherl = (box_bg.height() / 10) + box_bg.centerY();
		final int bottom_stricherl = box_bg.bottom - (box_bg.height() / 10);

		// The count is how many segment-plus-gap pitches fit in 27% of the width; with screenx
		// 1000, segments of 5 and gaps of 2 give 270 / 7 = 38.
		anzahl_striche = (int) (screenx * 0.27f) / (strichbreite + luckenbreite);

		rects = new Rect[anzahl_striche];
		for (int i = 0; i < anzahl_striche; i++)
		{
			rects[i] = new Rect((int) (mitte + screenx * 0.220f) + ((strichbreite + luckenbreite) * i), top_stricherl,
					(int) (mitte + screenx * 0.220f) + ((strichbreite + luckenbreite) * i) + strichbreite,
					bottom_stricherl);
		}
	}

	/** Zeichnet die G-Langs Leiste */
	@Override
	public void drawSelf(Canvas canvas)
	{
		// LANGS STATUS
		canvas.drawRect(box_bg, paintBackground);

		// Bremsen (bis -10) oder Beschleunigen (bis 6)
		final Paint paint;
		final int ziel;
		// Braking scales against -10 and accelerating against +6; -5 with 38 segments fills 19.
		// Values beyond the range give a ziel above the count, which the loop caps, and 0 leaves
		// every segment empty.
		if (langswert <= 0)
		{
			paint = paintBrk;
			ziel = (int) ((-(langswert) / 10) * anzahl_striche);
		}
		else
		{
			paint = paintThr;
			ziel = (int) ((langswert / 6) * anzahl_striche);
		}

		for (int i = 0; i < anzahl_striche; i++)
		{
			if (i < ziel)
			{
				canvas.drawRect(rects[i], paint);
			}
			else
			{
				canvas.drawRect(rects[i], paintLeer);
			}
		}

		// The value is left-aligned from the bar's midpoint while the unit is right-aligned two
		// margins left of it, so the unit ends just before the number.
		canvas.drawText(DDApp.units().g_langs.getWert(langswert), (float) box_bg.left + (span * 0.5f), (float) box_bg.centerY(),
				paintGross);

		canvas.drawText(DDApp.units().g_langs.getEinheit(), (float) box_bg.left + (span * 0.5f) - xmargin - xmargin, (float) box_bg.centerY(),
				paintKlein);
	}

	public Rect getRect()
	{
		return box_bg;
	}

	/** Neuer langs-Wert */
	@Override
	public void newValue(float langs)
	{
		langswert = langs;
	}
}
