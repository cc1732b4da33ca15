package com.valdatia.trackdrive.video.playback.leistestyle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Shader;

import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;

/**
 * Lateral bar centred on the screen. A marker bitmap sits at mitte + gwert × span, with a filled
 * strip from the middle to it.
 */
final class Gquer extends GFXLeiste
{
	private final Rect box_bg = new Rect((int) (GFXLeiste.mitte - (GFXLeiste.screenx * 0.200f)), GFXLeiste.bg_top,
			(int) (GFXLeiste.mitte + (GFXLeiste.screenx * 0.200f)), GFXLeiste.bg_bottom);

	/** Y-Position des "g" */
	private final float yText = GFXLeiste.bg_bottom - (GFXLeiste.screeny * 0.07f);
	/** Y des Strichs über dem Kringel. */
	private final float yLinieOben = GFXLeiste.bg_bottom - (GFXLeiste.screeny * 0.05f);
	/** Y des Kreises. */
	private final float yKreis = GFXLeiste.bg_bottom - (GFXLeiste.screeny * 0.04f);
	/** Y von der Bitmap */
	private final float yBitmap = GFXLeiste.bg_bottom - (GFXLeiste.screeny * 0.04f) - (GFXLeiste.screenx * 0.015f);
	/** Y des Strichs unter dem Kringel. */
	private final float yLinieUnten = GFXLeiste.bg_bottom - (GFXLeiste.screeny * 0.03f);
	/** Radius des Kreis. */
	private int kreisRadius = (int) (GFXLeiste.screenx * 0.01f);

	/** Das Bitmap für den Kringel */
	private final Bitmap bmpKringel;
	private final int bmpXoffset;

	private final Paint paintLinieLeer;
	private final Paint paintLinieVoll;

	private float gwert;

	/** Breite Einzug links und rechts für Kringel */
	private final float xEinschub;
	/** Width between center and left. */
	private final int span;
	/** Horizontaler Abstand der Einheit von der Mitte */
	private int einheitXoffset;
	/** Paint für G-Einheit */
	private final Paint paintKlein;

	public Gquer(int x, int y, Context ctx)
	{
		super(x, y);

		// Square, 3 % of the width on each side.
		bmpKringel = BitmapHelper.getCachedBitmap(ctx.getResources(), R.drawable.kringel, (int) (screenx * 0.030f),
				(int) (screenx * 0.030f), true);
		// Half the width, so the bitmap is drawn centred on kringelXpos.
		bmpXoffset = bmpKringel.getWidth() / 2;

		paintLinieLeer = new Paint();
		paintLinieLeer.setStyle(Paint.Style.FILL);
		paintLinieLeer.setAntiAlias(true);

		paintLinieVoll = new Paint(paintLinieLeer);

		Resources res = DDApp.getContext().getResources();

		// Vertical gradients (x fixed at 0) across the strip from yLinieOben to yLinieUnten.
		paintLinieVoll.setShader(new LinearGradient(0, yLinieOben, 0, yLinieUnten, res.getColor(R.color.color_selected),
				res.getColor(R.color.color_selected_dark), Shader.TileMode.CLAMP));
		paintLinieLeer.setShader(new LinearGradient(0, yLinieOben, 0, yLinieUnten, 0xffc0c0c0, 0xff707070,
				Shader.TileMode.CLAMP));

		xEinschub = screenx * 0.03f;
		// Distance from the middle to the inset line end. At 1280 px: left 384, inset 38.4, span
		// 217. gwert ±1 puts the marker on a line end; larger magnitudes place it beyond.
		span = (int) (GFXLeiste.mitte - box_bg.left - xEinschub);
		// Half the width of "0.0" in the centred big font, so " G" starts at that text's right
		// edge. It is measured once, with the size set by super().
		einheitXoffset = (int) (paintZahlGross.measureText("0.0") / 2);

		paintKlein = new Paint(paintZahlMittel);
		paintKlein.setTextAlign(Align.LEFT);
	}

	/** Zeichnet die Gleiste */
	@Override
	public void drawSelf(Canvas canvas)
	{
		canvas.drawRect(box_bg, paintBackground);

		// Hintergrund mit Zahlen
		canvas.drawText(df.format(Math.abs(gwert)), mitte, box_bg.centerY(), paintZahlGross);
		canvas.drawText(" G", mitte + einheitXoffset, box_bg.centerY(), paintKlein);

		// Kringel
		// Maximum ist span (left - center)
		final float kringelXpos = mitte + (gwert * span);

		// Leere Linie
		final float left = box_bg.left;
		canvas.drawRect(left + xEinschub, yLinieOben, box_bg.right - xEinschub, yLinieUnten, paintLinieLeer);

		// Linker Kreisrand
		canvas.drawCircle(box_bg.left + xEinschub, yKreis, kreisRadius, paintLinieLeer);

		// Rechter Kreisrand
		canvas.drawCircle(box_bg.right - xEinschub, yKreis, kreisRadius, paintLinieLeer);

		// Mittlerer Kreis
		canvas.drawCircle(mitte, yKreis, kreisRadius, paintLinieVoll);

		// Gefüllter Balken von der Mitte bis zum Kringel
		canvas.drawRect(mitte, yLinieOben, kringelXpos, yLinieUnten, paintLinieVoll);

		// Bitmap
		canvas.drawBitmap(bmpKringel, kringelXpos - bmpXoffset, yBitmap, null);
	}

	/** Neuer g-Wert */
	@Override
	public void newValue(float wert)
	{
		gwert = wert;
	}
}
