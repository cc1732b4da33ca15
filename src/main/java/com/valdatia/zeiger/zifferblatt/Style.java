/*
 * Turns a skin preference string into one of three integer style codes once, at construction, and
 * then answers every drawing question (colors, radius and angle factors, tick widths and bitmaps)
 * by switching on that code. Each bitmap getter picks a drawable resource id for the current code
 * and loads it at the requested size through BitmapHelper.getCachedBitmap. Most getters single out
 * either style 0 or style 1 and let the other two share the default branch, so which styles look
 * alike differs from method to method. The code never changes after construction, so a new skin
 * needs a new instance.
 */
package com.valdatia.zeiger.zifferblatt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.zeiger.R;

public final class Style {
	/**
	 * Style codes returned by getStyle; 0 is also the fallback for any unrecognized preference
	 * string. The values are not declared in numeric order.
	 */
	public static final int	SPORTIVE_BLACK	= 0;
	public static final int	PORSCHE_BLACK		= 2;
	public static final int	PORSCHE_WHITE		= 1;
	private final int		selected_style;

	public Style(String prefstyle) {
		// Only the exact strings "pschwarz" (style 2) and "pweiss" (style 1) select a non-default
		// style; a null argument throws NullPointerException from equals.
		if (prefstyle.equals("pschwarz")) selected_style = PORSCHE_BLACK;
		else if (prefstyle.equals("pweiss"))
			selected_style = PORSCHE_WHITE;
		else
			selected_style = SPORTIVE_BLACK;
	}

	public int getStyle() {
		return selected_style;
	}

	/**
	 * Only style 1 gets a black scale color; styles 0 and 2 both get white.
	 */
	public int getSkalaColor() {
		int color;
		switch (selected_style) {
			case PORSCHE_WHITE:
				color = Color.BLACK;
				break;
			default:
				color = Color.WHITE;
		}
		return color;
	}

	/**
	 * Style 0 places the numbers at factor 0.72, styles 1 and 2 at 0.80.
	 */
	public float getZahlenRadius() {
		float f;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				f = 0.72f;
				break;
			default:
				f = 0.80f;
		}

		return f;
	}

	/**
	 * True only for style 0; styles 1 and 2 return false.
	 */
	public boolean isArc() {
		boolean b;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				b = true;
				break;
			default:
				b = false;
		}
		return b;
	}

	/**
	 * liefert die zunaechst maximale Breite eines Zahlenstriches fuer den jeweiligen Skalentyp
	 */
	public float getMaxWidth(Skala.SkalaTyp typ) {
		// Base width is 0.014 for style 0 and 0.010 otherwise, then multiplied by 32/n for the
		// scale type. For example, style 0 with zwei_sieben gives 0.014*32/14 = 0.032, and style 1
		// with drei_acht gives 0.010*32/24 ≈ 0.0133. vier_acht and any other type keep the base
		// width unchanged.
		float width = 0.010f;
		if (selected_style == SPORTIVE_BLACK) width = 0.014f;

		switch (typ) {
			case zwei_sieben:
				width = width * 32f / 14f;
				break;
			case drei_sieben:
				width = width * 32f / 21f;
				break;
			case vier_sieben:
				width = width * 32f / 28f;
				break;
			case zwei_acht:
				width = width * 32f / 16f;
				break;
			case drei_acht:
				width = width * 32f / 24f;
				break;
		}
		return width;
	}

	/**
	 * Der Winkelbereich der rechts vom Ziffernblatt durch die Skala eingenommen wird.
	 */
	public float getSkalaEinschub() {
		// Nonzero (0.1) only for style 0.
		float wi;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				wi = 0.1f;
				break;
			default:
				wi = 0f;
		}
		return wi;
	}

	/**
	 * Die Skala wird evtl. um winkelDieganzeSkalaetwaszudrehen gedreht.
	 */
	public float getSkalaExtra() {
		// Only style 0 shifts the scale, by -0.005; the others return 0.
		float wi;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				wi = -0.005f;
				break;
			default:
				wi = 0f;
		}
		return wi;
	}

	/**
	 * The switch has only a default branch, so every style gets the same color.
	 */
	public int getMaxColorOnL() {
		int color;
		switch (selected_style) {
			default:
				color = -0xff6000;// 0x ff 00 a0 00
		}
		return color;
	}

	/**
	 * Style 0 gets its own color; styles 1 and 2 share the default.
	 */
	public int getMaxColorOnR() {
		int color;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				color = -0x085ae0;//0x ff f7 a5 20
				break;
			default:
				color = -0x600000;// 0x ff a0 00 00
		}
		return color;
	}

	/**
	 * True only for style 0.
	 */
	public boolean drawMaxOff() {
		boolean draw;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				draw = true;
				break;
			default:
				draw = false;
		}
		return draw;
	}

	/**
	 * Style 0 gets one value and styles 1 and 2 another.
	 */
	public int getMaxColorOff() {
		int cc;
		switch (selected_style) {
			case SPORTIVE_BLACK:
				cc = -0x5f5f60;// 0x ff a0 a0 a0
				break;
			default:
				cc = -0x1000000;// 0x ff 00 00 00
		}
		return cc;
	}

	/**
	 * Style 1 has its own single-dial drawable; styles 0 and 2 both load the same one.
	 */
	public Bitmap getZifferblattSingle(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.zf_links_solo_pweiss;
				break;
			default:
				res = R.drawable.zf_links_solo_pschwarz;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	public Bitmap getZifferblattLinks(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.zf_links_doppel_pweiss;
				break;
			default:
				res = R.drawable.zf_links_doppel_pschwarz;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Unlike the other dial getters, each of the three styles maps to its own drawable here.
	 */
	public Bitmap getZifferblattRechts(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.zf_rechts_pweiss;
				break;
			case PORSCHE_BLACK:
				res = R.drawable.zf_rechts_pschwarz;
				break;
			default:
				res = R.drawable.zf_rechts_sportiv;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Scales the frame center by fixed factors and truncates to int. For a 400×400 frame (center
	 * 200,200), styles 1 and 2 give (270, 295) and style 0 gives (264, 282).
	 */
	public Point getZifferblattRechtsTextOrigin(Rect myFrame) {
		Point p;
		switch (selected_style) {
			case PORSCHE_WHITE:
				p = new Point((int) (myFrame.centerX() * 1.35f), (int) (myFrame.centerY() * 1.475f));
				break;
			case PORSCHE_BLACK:
				p = new Point((int) (myFrame.centerX() * 1.35f), (int) (myFrame.centerY() * 1.475f));
				break;
			default:
				p = new Point((int) (myFrame.centerX() * 1.32f), (int) (myFrame.centerY() * 1.41f));
		}
		return p;
	}

	/**
	 * Styles 1 and 2 share one needle drawable at full size, while style 0 uses another scaled by
	 * 0.83. A requested 400×400 becomes 332×332.
	 */
	public Bitmap getZeigernadel(Context c, int width, int height) {
		float scale = 1f;
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.zeigernadel_porsche;
				break;
			case PORSCHE_BLACK:
				res = R.drawable.zeigernadel_porsche;
				break;
			default:
				res = R.drawable.zeigernadel;
				scale = 0.83f;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, (int) (width * scale), (int) (height * scale), true);
	}

	/**
	 * Every style gets the same pressed drawable.
	 */
	public Bitmap getMaxresetButtonGrossPressed(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			default:
				res = R.drawable.button_zeiger_reset_hover_gross;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Style 1 has its own drawable; styles 0 and 2 share one.
	 */
	public Bitmap getMaxresetButtonGrossNorm(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.button_zeiger_reset_fd_weiss;
				break;
			case PORSCHE_BLACK:
				res = R.drawable.button_zeiger_reset_fd;
				break;
			default:
				res = R.drawable.button_zeiger_reset_fd;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Selects the scale type first, then the style, so each type has three drawables, one per
	 * style. drei_acht and any type not listed fall into the default branch. A null typ throws
	 * when the enum switch runs.
	 */
	public Bitmap getScaleBMP(Context c, int width, int height, Skala.SkalaTyp typ) {
		int res;
		switch (typ) {
			case zwei_sieben:
				if (selected_style == PORSCHE_BLACK) res = R.drawable.porsche_zwei_sieben_w;
				else if (selected_style == PORSCHE_WHITE)
					res = R.drawable.porsche_zwei_sieben;
				else
					res = R.drawable.zwei_sieben;
				break;
			case drei_sieben:
				if (selected_style == PORSCHE_BLACK) res = R.drawable.porsche_drei_sieben_w;
				else if (selected_style == PORSCHE_WHITE)
					res = R.drawable.porsche_drei_sieben;
				else
					res = R.drawable.drei_sieben;
				break;
			case vier_sieben:
				if (selected_style == PORSCHE_BLACK) res = R.drawable.porsche_vier_sieben_w;
				else if (selected_style == PORSCHE_WHITE)
					res = R.drawable.porsche_vier_sieben;
				else
					res = R.drawable.vier_sieben;
				break;
			case zwei_acht:
				if (selected_style == PORSCHE_BLACK) res = R.drawable.porsche_zwei_acht_w;
				else if (selected_style == PORSCHE_WHITE)
					res = R.drawable.porsche_zwei_acht;
				else
					res = R.drawable.zwei_acht;
				break;
			case vier_acht:
				if (selected_style == PORSCHE_BLACK) res = R.drawable.porsche_vier_acht_w;
				else if (selected_style == PORSCHE_WHITE)
					res = R.drawable.porsche_vier_acht;
				else
					res = R.drawable.vier_acht;
				break;
			default:
				if (selected_style == PORSCHE_BLACK) res = R.drawable.porsche_drei_acht_w;
				else if (selected_style == PORSCHE_WHITE)
					res = R.drawable.porsche_drei_acht;
				else
					res = R.drawable.drei_acht;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Style 1 has its own drawable; styles 0 and 2 share one.
	 */
	public Bitmap getMaxresetButtonKleinNorm(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.button_zeiger_reset_weiss;
				break;
			default:
				res = R.drawable.button_zeiger_reset;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Every style gets the same pressed drawable.
	 */
	public Bitmap getMaxresetButtonKleinPressed(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			default:
				res = R.drawable.button_hover_links;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Style 1 has its own drawable; styles 0 and 2 share one.
	 */
	public Bitmap getMuteButtonOn(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.button_zeiger_speaker_on_weiss;
				break;
			default:
				res = R.drawable.button_zeiger_speaker_on;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Style 1 has its own drawable; styles 0 and 2 share one.
	 */
	public Bitmap getMuteButtonOff(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			case PORSCHE_WHITE:
				res = R.drawable.button_zeiger_speaker_off_weiss;
				break;
			default:
				res = R.drawable.button_zeiger_speaker_off;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

	/**
	 * Every style gets the same pressed drawable.
	 */
	public Bitmap getMuteButtonPressed(Context c, int width, int height) {
		int res;
		switch (selected_style) {
			default:
				res = R.drawable.button_hover_rechts;
		}
		return BitmapHelper.getCachedBitmap(c.getResources(), res, width, height, true);
	}

}
