/*
 * Shows elapsed time and driven distance at the top right and the vehicle name at the top left;
 * newTimeStrecke formats the strings that drawSelf only paints.
 */
package com.valdatia.trackdrive.video.playback.leistestyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valdatia.commons.main.system.DDApp;

import java.text.DecimalFormat;

public class ZeitStreckeLeiste extends GFXLeiste {

	public ZeitStreckeLeiste(int x, int y,String autoname) {
		super(x, y);
		// paint refers to the inherited paintZahlMittel object itself, so the shadow and the
		// alignment changes in drawSelf alter that Paint.
		paint = paintZahlMittel;
		paint.setShadowLayer(2f, 0, 0, Color.BLACK);
		textX = (int) (screenx * 0.99f);
		textXauto = (int) (screenx * 0.01f);
		textYoben = (int)(screeny*0.07f);
		textYunten = (int)(screeny*0.14f);
		auto = autoname;
	}

	@Override
	public void drawSelf(Canvas canvas) {
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(zeit, textX, textYoben, paint);
		canvas.drawText(dist, textX, textYunten, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(auto, textXauto, textYoben, paint);
	}

	@Override
	public void newValue(float newValue) {
		// nicht benötigte abgeleitete Methode
	}

	public void newTimeStrecke(long time, int strecke) {
		zeit = getDrawTime(time);
		// The distance value and its unit both come from the app's unit settings for the given
		// distance.
		dist = DDApp.units().strecke.getWert(strecke) + " " + DDApp.units().strecke.getEinheit(strecke);
	}

	private String zeit = "";
	private String dist = "";
	private String auto = "";

	public static final DecimalFormat df = new DecimalFormat("00");

	
	private String getDrawTime(final long time) {

		// Milliseconds are truncated to whole seconds; e.g. 3725000 gives "1h 02min", 125000 gives
		// "2min 05s" and 45000 gives "45 s".
		long temp = (time) / 1000; // Millisekunden -> Sekunden
		String sTime_in_s;

		if (temp >= 3600) { // größer gleich eine Stunde
			sTime_in_s = Long.toString(temp / 3600) + "h " + df.format((temp % 3600) / 60) + "min";
		} else if (temp >= 60) {
			sTime_in_s = Long.toString(temp / 60) + "min " + df.format(temp % 60) + "s";
		} else {
			sTime_in_s = Long.toString(temp) + " s";
		}

		return sTime_in_s;
	}

	/*
	 * Zeichenstuff
	 */
	private Paint paint;

	private int  textX, textXauto, textYoben, textYunten;
	
}
