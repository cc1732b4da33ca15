package com.valdatia.trackdrive.visibles.visi_elements.profil;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valdatia.trackdrive.track.Track;

/**
 * Scrolling line graph of one track channel. Each value's y pixel is computed once here, not on
 * every draw.
 */
public abstract class Graph {
	public static final int STRECKFAKTOR = 2; // Pixel pro Wert (mal factor)
	final Track mTrack;
	private final Rect frame;
	private final int maxpos;
	final float maxWert;

	final String oben, halb, unten, einheit; // für die Beschriftungen

	float[] yVals;

	public Graph(Rect frame, Track track, int maxpos, float maxWert) {
		this.frame = frame;
		this.mTrack = track;
		this.maxpos = maxpos;
		this.maxWert = maxWert;

		// Must run before the yVals loop, because subclasses set fields in getStrings that their
		// getY reads.
		String[] s = getStrings(maxWert); // erzeugen aller Strings
		oben = s[0];
		halb = s[1];
		unten = s[2];
		einheit = s[3];

		int height = frame.height();
		yVals = new float[Math.max(0, maxpos)];

		for (int i = 0; i < maxpos; i++) {
			// A fraction of 0 maps to frame.bottom and 1 to the top edge.
			yVals[i] = frame.bottom - height * getYsafe(i);
		}
	}

	void drawSelf(Canvas canvas, int pos, int factor, Paint paint) {

		int step = STRECKFAKTOR * factor;
		// Example: width 400 and factor 1 give step 2, so 200 values are visible, starting at pos
		// - 100.
		int wertspanne = frame.width() / step;

		int start = pos - (wertspanne / 2);

		for (int i = 0; i < wertspanne; i++) {

			if (start + i < 0)
				continue;
			// Each segment needs the following value, so drawing stops one value before the last.
			if (start + i >= yVals.length - 1)
				return;

			canvas.drawLine(i * step, yVals[start + i], (i + 1) * step, yVals[start + i + 1], paint);
		}
	}

	// ein Wert fuer y(0)-y(1)
	abstract float getY(int pos);

	// berechnet den Anteil (0..1) zur Anzeige (mit Abfragen auf min und max)
	private float getYsafe(int pos) {
		float f = getY(Math.max(0, Math.min(maxpos, pos)));
		return Math.max(0f, Math.min(1f, f));
	}

	// Strings: 0 = top, 1 = half,2= bottom, 3 ist Einheit
	abstract String[] getStrings(float maxWert);

	// Wert zur Anzeige passend zur Position
	abstract String getWertString(int pos);
}
