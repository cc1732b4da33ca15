/*
 * Draws one gauge in the bottom-left panel: a row of segment bars filled in proportion to a
 * value's share of its maximum, plus the value text and its unit. Each nested subclass stores its
 * own maximum. Its newValue turns a raw reading into that share and a formatted string through
 * setValues, and drawSelf then renders them.
 */
package com.valdatia.trackdrive.video.playback.leistestyle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;

/**
 * VarioLeiste
 * Nutzt aus, dass für jeden Messwert Maximalwerte existieren, um nur einen Vario-bereich zu definieren.
 */
public class VarioLeiste extends GFXLeiste {
	
	public VarioLeiste(int x, int y) {
		super(x, y);

		// Background and touch rectangles cover the same area, from the left edge to 21% of the
		// screen width left of mitte; box_touch is a separate Rect returned by getRect for hit
		// tests.
		box_bg = new Rect(0, bg_top, (int) (mitte-screenx*0.21f), bg_bottom);
		box_touch = new Rect(0, bg_top, (int) (mitte-screenx*0.21f), bg_bottom);
		span = box_bg.right - box_bg.left - xmargin;
		
		paintGross = new Paint(paintZahlGross);
		paintGross.setTextAlign(Paint.Align.LEFT);
		
		paintKlein = new Paint(paintZahlKlein);
		paintKlein.setTextAlign(Paint.Align.RIGHT);
		
		int strichbreite = (int) (screenx*0.005f);
		int luckenbreite = (int) (screenx * 0.0025f);
		int top_stricherl = box_bg.centerY() + box_bg.height()/10;
		int bottom_stricherl = box_bg.bottom - box_bg.height()/10;
		
		// The segment count is 27% of the screen width divided by one bar plus gap; e.g. screenx
		// 1000 gives 5 px bars, 2 px gaps and 270 / 7 = 38 segments.
		anzahl_striche = (int) (screenx*0.27f) / (strichbreite+luckenbreite);
				
		rects = new Rect[anzahl_striche];
		// Segments start at 1% of the screen width and fill the lower half of the box, inset by a
		// tenth of its height at top and bottom.
		for (int i=0; i < anzahl_striche; i++) rects[i] = new Rect((int) (screenx*0.01f) + ( strichbreite+luckenbreite ) * i,
				top_stricherl,
				(int) (screenx*0.01f) + ( strichbreite+luckenbreite ) * i + strichbreite,
				bottom_stricherl); 
		
		paintVoll = new Paint();
		paintVoll.setStyle(Paint.Style.FILL);
		Resources res = DDApp.getContext().getResources();
		paintVoll.setShader(new LinearGradient(0, top_stricherl, 0, bottom_stricherl,
				res.getColor(R.color.color_selected), res.getColor(R.color.color_selected_dark), Shader.TileMode.CLAMP));

		paintLeer = new Paint();
		paintLeer.setStyle(Paint.Style.FILL);
		paintLeer.setShader(new LinearGradient(0, top_stricherl, 0, bottom_stricherl,
				0xffc0c0c0, 0xff707070, Shader.TileMode.CLAMP));
	}
		
public Rect getRect(){
	return box_touch;
}

	/**
	 * Leistenelement zur Darstellung der Drehzahl
	 */
public static class VarioRPM extends VarioLeiste {
	
	/**
	 * Reading treated as the full bar; ReplayGFXLeiste passes 8000.
	 */
	private int maxWert;

	
	public VarioRPM(int x, int y, int maxvalue){
		super(x, y);
		maxWert = maxvalue;
	}

	
	@Override
	public void drawSelf(Canvas canvas) {	
		super.drawSelf(canvas);
	}

	
	/*
	 * setzt über setValues der Elternklasse alle benötigten Variablen
	 */
	@Override
	public void newValue(float value) {	 
		// The ratio to the maximum drives the bar while the text shows whole-number RPM, e.g. 4000
		// of 8000 gives 0.5.
		super.setValues(value / maxWert, Integer.toString((int)value), DDApp.units().drehzahl.getEinheit());  
	}
}
	
	/**
	 * Leistenelement zur Darstellung der Leistung
	 */
	public static class VarioPS extends VarioLeiste {	
		
		private int maxWert;

		public VarioPS(int x, int y, int maxvalue) {
			super(x, y);
			maxWert = maxvalue;

		}

		@Override
		public void drawSelf(Canvas canvas) {
			super.drawSelf(canvas);
		}

		@Override
		public void newValue(float value) {
			// The bar uses the raw reading's ratio, while the text and unit come from the app's
			// unit settings.
			super.setValues(value / maxWert, DDApp.units().leistung.getWert(value), DDApp.units().leistung.getEinheit());  
		}
	}
	
	public static class VarioDrehMo extends VarioLeiste {
		
		private int maxWert;

		public VarioDrehMo(int x, int y, int maxvalue) {
			super(x, y);
			maxWert = maxvalue;

		}

		@Override
		public void drawSelf(Canvas canvas) {
			super.drawSelf(canvas);
		}

		@Override
		public void newValue(float value) {
			super.setValues(value / maxWert, DDApp.units().drehmo.getWert(value), DDApp.units().drehmo.getEinheit());
		}
	}
	
	public static class VarioSpeed extends VarioLeiste {
		
		private int maxWert;

		public VarioSpeed(int x, int y, int maxvalue) {
			super(x, y);
			maxWert = maxvalue;

		}

		@Override
		public void drawSelf(Canvas canvas) {
			super.drawSelf(canvas);
		}

		@Override
		public void newValue(float value) {
			super.setValues(value / maxWert, DDApp.units().speed.getWert(value), DDApp.units().speed.getEinheit());
		}
	}

	
	/**
	 * value and einheit start unset, so setValues has to run before the first drawSelf.
	 */
	private String value, einheit;
	private float value_pc;
	private final Rect box_bg, box_touch;
	private final int span;

	private final Paint paintGross, paintKlein;
	private final Paint paintVoll, paintLeer;
	
	int anzahl_striche;
	Rect[] rects;
	
	// überschriebene Methode - bleibt leer
	@Override
	public void newValue(float value) { }
	
	
	/*
	 * wird aus den Ableitungen aufgerufen
	 */
	public void setValues(float pc, String displayvalue, String einheit) {  
		// Ratios above 1 are capped so the bar never overfills; negative ratios are not capped and
		// leave every segment empty.
		value_pc = pc;
		if (value_pc > 1) value_pc = 1;
		
		value = displayvalue;
		this.einheit = einheit;
	}
	
	
	@Override
	 public void drawSelf(Canvas canvas) {
			
		// BG: Extra, da gleich für alle Vario-Instanzen
		canvas.drawRect(box_bg, paintBackground);
		
		// Balken
		int ziel = (int) (value_pc*anzahl_striche);
		// Segments below value_pc * anzahl_striche are filled, e.g. 0.5 of 38 segments fills the
		// first 19.
		for (int i=0; i < anzahl_striche; i++) {
			
			if (i < ziel) canvas.drawRect(rects[i], paintVoll);
			else canvas.drawRect(rects[i], paintLeer);
		} 
		
		// The value is left-aligned from the middle of span, and the right-aligned unit ends two
		// margins to its left, so the unit sits just before the number.
		canvas.drawText(value, span * 0.5f, box_bg.centerY(), paintGross);

		
		// Einheit
		canvas.drawText(einheit, span * 0.5f - xmargin - xmargin, box_bg.centerY(), paintKlein);

	}
}
