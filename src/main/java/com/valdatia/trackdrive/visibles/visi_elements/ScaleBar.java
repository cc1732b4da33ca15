/*
 * Draws a map scale bar with a label at the lower left. calcBar recomputes only when
 * mapView.isCalc() is true or on the first draw, while meterfaktor is still 0. It picks a power of
 * ten and a 1, 2 or 5 step from mapView.getEmip().
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;

import com.valdatia.trackdrive.Res;

public final class ScaleBar extends TD_View {
	
	private int breite = 0;
	private int meterfaktor = 0;
	private int einzweifunf = 0;
	
	private final int xOffset = (int)(screenMaxX*0.008f);
	private final int yOffset = (int)(screenMaxY*0.785f);
	private final int yTextOffset = (int)(screenMaxY*0.83f);
	
	private final int BALKENDICKE = (int) (screenMaxX*0.005f);

	private String meterFaktor(int faktor) {
		switch (faktor) {
		case 1:
			return "0m";
		case 2:
			return "00m";
		case 3:
			return "km";
		case 4:
			return "0km";
		case 5:
			return "00km";
		case 6:
			return "000km";
		case 7:
			return "0000km";
		}

		return " SCALE ERROR";
	}

	private void calcBar(){
		if (mapView.isCalc() || meterfaktor == 0){
			
		double check_clone = mapView.getEmip();
		int faktor = 1;

		while (check_clone * Math.pow(10, faktor - 1) <= 3) faktor++;
		meterfaktor = faktor;
		check_clone = check_clone * Math.pow(10, faktor - 1);

		// A scaled value above 30 matches no branch and keeps the previous breite and einzweifunf.
		if (check_clone > 15 && check_clone <= 30) {
			breite = (int) Math.round(10 * check_clone);
			einzweifunf = 1;
		}
		else if (check_clone > 6 && check_clone <= 15) {
			breite = (int) Math.round(20 * check_clone);
			einzweifunf = 2;
		}
		else if (check_clone > 3 && check_clone <= 6) {
			breite = (int) Math.round(50 * check_clone);
			einzweifunf = 5;
		}
		}
	}
	
	@Override
	public void drawself(Canvas canvas) {
		calcBar();
		
		// The background rect is one pixel larger on each side, so it frames the bar.
		canvas.drawRect(xOffset-1, yOffset-BALKENDICKE-1, breite+xOffset+1, yOffset+1, Res.ScaOly_barBGPaint);
		canvas.drawRect(xOffset, yOffset - BALKENDICKE, breite+xOffset, yOffset, Res.ScaOly_barPaint);
				
		// Any meterfaktor outside 1–7 yields the " SCALE ERROR" suffix.
		final String s = einzweifunf + meterFaktor(meterfaktor);
		canvas.drawText(s, xOffset+95, yTextOffset, Res.ScaOly_scaleTextStroke);
		canvas.drawText(s, xOffset+95, yTextOffset, Res.ScaOly_scaleText);
	}
	
}
