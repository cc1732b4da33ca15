/*
 * Draws a fixed label near the top left, 2% of the width in and 8% of the height down, first with
 * the outline paint and then with the fill paint on top of it.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;

import com.valdatia.trackdrive.Res;

public class Beschreibung extends TD_View {

	private String text;
	private float modus_text_yoffset, modus_text_xoffset;

	public Beschreibung(String text) {
		this.text = text;
		modus_text_yoffset = screenMaxY * 0.08f;
		modus_text_xoffset = screenMaxX * 0.02f;

	}

	@Override
	public void drawself(Canvas canvas) {
		canvas.drawText(text, modus_text_xoffset, modus_text_yoffset,
				Res.OLY_MODE_TEXT_OUTLINE);
		canvas.drawText(text, modus_text_xoffset, modus_text_yoffset,
				Res.OLY_MODE_TEXT);

	}
}
