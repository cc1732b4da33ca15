/*
 * Colour scale for consumption along a track: the labels come from the verbrauch unit, and each
 * point is coloured by the percentage that getWertPC returns.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

public class Skala_verbrauch extends FarbSkalaBase {

	public Skala_verbrauch(Context context) {
		super(context);
	}

	@Override
	public void drawSkala(Canvas canvas) {
		super.drawself(canvas,DDApp.units().verbrauch.getEinheit());
		// The labels go from the top down as max, middle and min, which are indices 2, 1 and 0.
		String[] s = DDApp.units().verbrauch.getMinToMax();
		canvas.drawText(s[2], TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
		canvas.drawText(s[1], TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
		canvas.drawText(s[0], TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
	}

	@Override
	public int getColor(Track mTrack, int pos) {
		// Both samples at pos go to getWertPC, and getColorStandard turns the percentage into the
		// colour.
		float pc = DDApp.units().verbrauch.getWertPC(mTrack.data_verbrauch_lkm[pos], mTrack.data_verbrauch_lph[pos]);
		return super.getColorStandard(pc);
	}

	@Override
	public void adjustMax() {
	}

}
