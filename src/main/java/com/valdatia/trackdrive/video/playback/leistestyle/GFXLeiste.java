package com.valdatia.trackdrive.video.playback.leistestyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.valdatia.basic.Typo;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;

import java.text.DecimalFormat;

/**
 * Base for the overlay bars. Layout values and paints are static, so every constructor call
 * recomputes them for all instances from the latest screen size.
 */
abstract class GFXLeiste
{
	// DECIMALFORMAT
	static final DecimalFormat df = new DecimalFormat("0.0");

	// PAINT
	static final Paint paintZahlGross = new Paint();
	static final Paint paintZahlMittel;
	static final Paint paintZahlKlein;
	static final Paint paintLinieDick;
	static final Paint paintLinieMittel;
	static final Paint paintLinieSchmal;
	static final Paint paintBackground;
	static final Paint paintLeer;
	static final Paint paintVoll;
	static
	{ // Paint
		paintZahlGross.setColor(Color.WHITE);
		// Placeholder size only; the constructor replaces it with a fraction of the screen height.
		paintZahlGross.setTextSize(25 * 1);
		paintZahlGross.setAntiAlias(true);
		paintZahlGross.setTextAlign(Align.CENTER);
		paintZahlGross.setFakeBoldText(true); // Macht fett
		paintZahlGross.setTypeface(Typo.getTypeface());

		paintZahlMittel = new Paint();
		paintZahlMittel.setColor(Color.WHITE);
		paintZahlMittel.setTextSize(25);
		paintZahlMittel.setAntiAlias(true);
		paintZahlMittel.setTextAlign(Align.CENTER);
		paintZahlMittel.setTypeface(Typo.getTypeface());

		paintZahlKlein = new Paint();
		paintZahlKlein.setColor(Color.WHITE);
		paintZahlKlein.setTextSize(25);
		paintZahlKlein.setAntiAlias(true);
		paintZahlKlein.setTextAlign(Align.CENTER);
		paintZahlKlein.setTypeface(Typo.getTypeface());

		paintLinieDick = new Paint();
		paintLinieDick.setColor(Color.WHITE);
		paintLinieDick.setStrokeWidth(8);
		paintLinieDick.setStrokeJoin(Paint.Join.ROUND);
		paintLinieDick.setStyle(Paint.Style.STROKE);
		paintLinieDick.setAntiAlias(true);

		paintLinieMittel = new Paint();
		paintLinieMittel.setColor(Color.WHITE);
		paintLinieMittel.setStrokeWidth(4);
		paintLinieMittel.setStrokeJoin(Paint.Join.ROUND);
		paintLinieMittel.setStyle(Paint.Style.STROKE);
		paintLinieMittel.setAntiAlias(true);

		paintLinieSchmal = new Paint();
		paintLinieSchmal.setColor(Color.WHITE);
		paintLinieSchmal.setStrokeWidth(2);
		paintLinieSchmal.setStrokeJoin(Paint.Join.ROUND);
		paintLinieSchmal.setStyle(Paint.Style.STROKE);
		paintLinieSchmal.setAntiAlias(true);

		paintBackground = new Paint();
		paintBackground.setColor(Color.BLACK);
		paintBackground.setAlpha(140);

		paintLeer = new Paint();
		paintLeer.setColor(Color.LTGRAY);
		paintLeer.setStyle(Paint.Style.FILL);

		paintVoll = new Paint();
		paintVoll.setStyle(Paint.Style.FILL);
	}

	// TODO Sinnvolle Texte für Leiste
	// Textposition
	static int texty;

	// LEISTEN
	// Horizontal
	static int bg_top;
	static int bg_bottom;
	static int leiste_top;
	static int leiste_bottom;
	static int xmargin;

	static int screenx;
	static int screeny;
	static int mitte;

	/**
	 * Legt eine neue Leiste an.
	 * 
	 * @param x Breite des Displays
	 * @param y Höhe des Displays
	 */
	public GFXLeiste(int x, int y)
	{
		screenx = x;
		screeny = y;
		mitte = screenx / 2;

		// Fractions of the screen height, truncated by the cast. For example, 720 px gives
		// bg_bottom 622, bg_top 504, leiste_bottom 612, leiste_top 590 and texty 572.
		bg_bottom = (int) (screeny * 0.865f);
		bg_top = (int) (screeny * 0.700f);
		leiste_bottom = (int) (screeny * 0.850f);
		leiste_top = (int) (screeny * 0.820f);
		texty = (int) (screeny * 0.795f);

		// 1 % of the width, for example 12 px at 1280.
		xmargin = (int) (screenx * 0.01f);

		// This resizes the shared paints. Subclasses that copy them with new Paint(...) after
		// super() get these sizes.
		paintZahlGross.setTextSize(y * 0.100f);
		paintZahlMittel.setTextSize(y * 0.050f);
		paintZahlKlein.setTextSize(y * 0.030f);

		paintLinieDick.setStrokeWidth(x * 0.01f);
		paintLinieMittel.setStrokeWidth(x * 0.005f);
		paintLinieSchmal.setStrokeWidth(x * 0.0025f);

		// DDApp's context must be available when the first bar is built.
		paintVoll.setColor(DDApp.getContext().getResources().getColor(R.color.color_selected));
	}

	/**
	 * In vielen Unterklassen wird hier ein neuer Wert entgegengenommen.
	 * 
	 * @param value Der Wert.
	 */
	public abstract void newValue(float value);

	/**
	 * In vielen Unterklassen wird hier der Wert gezeichnet.
	 * 
	 * @param canvas Der Canvas, in den gezeichnet werden soll.
	 */
	public abstract void drawSelf(Canvas canvas);

	/**
	 * Ein für alle mal gibt es "sin" für deg.
	 * 
	 * @param deg Winkel in deg.
	 * @return Sinus des Winkels.
	 */
	float sin(float deg)
	{
		return (float) Math.sin(Math.toRadians(deg));
	}

	/**
	 * Ein für alle mal gibt es "cos" für deg.
	 * 
	 * @param deg Winkel in deg.
	 * @return Cosinus des Winkels.
	 */
	float cos(float deg)
	{
		return (float) Math.cos(Math.toRadians(deg));
	}

	/**
	 * Ein für alle mal gibt es "asin" für wert.
	 * 
	 * @param wert Wert.
	 * @return Arkussinus des Wertes in Grad.
	 */
	float asin(float wert)
	{
		// Result is in degrees, from -90 to 90. Math.asin gives NaN for |wert| > 1.
		return (float) Math.toDegrees(Math.asin(wert));
	}
}
