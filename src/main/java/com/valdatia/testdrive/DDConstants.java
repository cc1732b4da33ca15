/*
 * Supplies the fixed choice lists for range pickers, the mile distances in metres and feet, and
 * helpers that turn a distance into a mile label. createWheelBMP draws one of the 15-entry lists
 * as a vertical strip of labels. For each value it asks mileCheckSignOnly for a mile sign and
 * otherwise prints the number.
 */
package com.valdatia.testdrive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class DDConstants
{
	// FreizeiArrays (zum Überspringen zB. 0 ... 400... 100...)
	public static final int	nuller_array[]			= { 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static final int	speed_array_kmh[]		= { 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 160, 180, 200, 250 };
	public static final int	speed_array_mph[]		= { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150 };
	public static final int	strecke_array_m[]		= { 100, 201, 300, 402, 500, 600, 700, 800, 900, 1000, 1200, 1400, 1600, 1800, 2000 };
	public static final int	strecke_array_ft[]		= { 660, 1320, 2640, 5280, 200, 400, 600, 800, 1000, 1200, 1500, 2000, 2500, 3000, 4000 };

	/**
	 * Meilenstrecken in Metern
	 */
	public static final int	DEFINE_14MILE			= 402;
	public static final int	DEFINE_18MILE			= 201;
	public static final int	DEFINE_12MILE			= 804;
	/**
	 * A half mile is about 804.7 m, so mileCheck and mileCheckSignOnly accept both 804 and 805 as
	 * half a mile.
	 */
	public static final int	DEFINE_12MILE_			= 805;
	public static final int	DEFINE_1MILE			= 1609;
	
	public static String mileCheck(float strecke_in_m) {
		String beschriften = null;
		// Rounds first, so 402.4 m becomes 402 and reads as a quarter mile, while 402.6 m becomes
		// 403 and returns null.
		int strecke = Math.round(strecke_in_m);

		switch (strecke) {
		case DEFINE_18MILE:
			beschriften = "\u215b mile";
			break;
		case DEFINE_14MILE:
			beschriften = "\u00bc mile";
			break;
		case DEFINE_12MILE_:
		case DEFINE_12MILE:
			beschriften = "\u00bd mile";
			break;
		case DEFINE_1MILE:
			beschriften = "1 mile";
			break;
		default:
			beschriften = null;
			break;
		}
		return beschriften;
	}
	
	/**
	 * Uses 5280 ft per mile, so 660, 1320 and 2640 ft are the eighth, quarter and half mile.
	 */
	public static String mileCheckFt(float strecke_in_ft) {
		String beschriften = null;
		int strecke = Math.round(strecke_in_ft);

		switch (strecke) {
		case 660:
			beschriften = "\u215b mile";
			break;
		case 1320:
			beschriften = "\u00bc mile";
			break;
		case 2640:
			beschriften = "\u00bd mile";
			break;
		case 5280:
			beschriften = "1 mile";
			break;
		default:
			beschriften = null;
			break;
		}
		return beschriften;
	}

	/**
	 * Metre and foot values are matched in one switch, which works because the two sets share no
	 * number; 1320 and 402 both give the quarter sign.
	 */
	public static String mileCheckSignOnly(int strecke) {
		String beschriften = null;

		switch (strecke) {
		case DEFINE_18MILE:
		case 660:
			beschriften = "\u215b";
			break;
		case DEFINE_14MILE:
		case 1320:
			beschriften = "\u00bc";
			break;
		case DEFINE_12MILE_:
		case DEFINE_12MILE:
		case 2640:
			beschriften = "\u00bd";
			break;
		case DEFINE_1MILE:
		case 5280:
			beschriften = "1";
			break;
		default:
			beschriften = null;
			break;
		}
		return beschriften;
	}

	public static Bitmap createWheelBMP(int[] option)
	{
		Bitmap bmp = null;
		Canvas c = null;
		bmp = Bitmap.createBitmap(128, 1024, Bitmap.Config.ARGB_8888);
		c = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(45);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		c.drawColor(0xFF515151);
		int initial = 5;
		int textsize = 30;
		int space_text = 38;
		for (int i = 0; i < 15; ++i) {
			if (option[i] != -1) {
				String s = DDConstants.mileCheckSignOnly(option[i]);
				if (s == null) {
					s = Integer.toString(option[i]);
				}
				// Text is centred at x 64 of the 128-pixel width. Row i sits at y = i*30 + 5 +
				// (i+1)*38, so row 0 lands at 43 and row 14 at 995, inside the 1024-pixel height.
				c.drawText(s, 64, i * textsize + initial + (i + 1) * space_text, paint);
			}
		}

		return bmp;
	}

}
