/*
 * Draws the given text near the top-left only while TrackDrive.settings reports internet as off;
 * otherwise it draws nothing.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;

import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TrackDrive;

public class NoInternet extends TD_View{
	private final String noInet;
	private float inet_text_yoffset;
	private float modus_text_xoffset;

	public NoInternet(String text) {
		noInet = text;
		// For screenMaxY 800, the baseline sits at y 120.
		inet_text_yoffset = screenMaxY * 0.15f;
        modus_text_xoffset = screenMaxX * 0.02f;
	}
	
	public void drawself(Canvas canvas) {
		if (TrackDrive.settings.isInternetOn() == false) {
			canvas.drawText(noInet, modus_text_xoffset, inet_text_yoffset, Res.NO_INTERNET_MELDUNG);
		}
	}

}
