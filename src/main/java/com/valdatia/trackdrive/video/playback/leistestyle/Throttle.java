/*
 * Draws a horizontal bar just above the bottom panel with a text label. It shows throttle position
 * as a green fill, braking as a full red bar and coasting as a full yellow bar. The three-argument
 * newValue sets the state that drawSelf later paints.
 */
package com.valdatia.trackdrive.video.playback.leistestyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;

/*
* Throttle -> Visualisiert Gas bzw Bremse
*/
public class Throttle extends GFXLeiste {

	/**
	 * @param x
	 * @param y
	 * @param showthr - false, wenn kein Throttle signal verfügbar 
	 */
	public Throttle(int x, int y, boolean showthr) {
		super(x, y);
		
		showThr = showthr;
		paintThr = new Paint();
		paintSch = new Paint();
		paintBrk = new Paint();
		
		paintText = new Paint(paintZahlKlein);
		paintText.setColor(Color.LTGRAY);
		paintText.setTextSize(screeny * 0.04f);
		
		// The box is 20% of the screen width, centred on mitte, and spans from 7% to 1% of the
		// screen height above bg_top; span is its pixel width for the throttle fill.
		box = new Rect((int) (mitte - screenx * 0.10f), (int) (bg_top - screeny * 0.07), (int) (mitte + screenx * 0.10f), (int) (bg_top - screeny * 0.01));
		span = box.right - box.left;
		yOffset = (int) (screeny * 0.02);

		// Each state has its own gradient, running top to bottom across the box.
		LinearGradient lingrad1 = new LinearGradient(box.left, box.top, box.left, box.bottom, 0xff87a400, 0xff263a00, Shader.TileMode.CLAMP);
		paintThr.setShader(lingrad1);
		
		LinearGradient lingrad2 = new LinearGradient(box.left, box.top, box.left, box.bottom, 0xffcd0000, 0xff5b0000, Shader.TileMode.CLAMP);
		paintBrk.setShader(lingrad2);
		
		LinearGradient lingrad3 = new LinearGradient(box.left, box.top, box.left, box.bottom, 0xffffcc33, 0xffcc9933, Shader.TileMode.CLAMP);
		paintSch.setShader(lingrad3);
		
		// Without a throttle signal the label stays empty, and drawSelf draws nothing at all.
		if (showThr) GASPEDAL = DDApp.getContext().getString(R.string.TD_video_gaspedal);
		else GASPEDAL = "";
		
		BREMSE = DDApp.getContext().getString(R.string.TD_video_bremse);	
	}

	@Override
	public void drawSelf(Canvas canvas) {
		if (showThr){
			canvas.drawRect(box, paintBackground);

			// Coasting takes precedence over both throttle and brake.
			if (schub) {
				canvas.drawRect(box.left, box.top, box.right, box.bottom, paintSch);
				canvas.drawText("Schub", mitte, box.bottom - yOffset, paintText);
				
			} else {
			
				if (thr >= 0){
					if (showThr){
						// The fill width is proportional to thr, e.g. thr 0.5 on a 200 px box
						// fills 100 px.
						canvas.drawRect(box.left, box.top, box.left + span * thr, box.bottom, paintThr);
						canvas.drawText(GASPEDAL, mitte, box.bottom- yOffset, paintText);
					}
				} else {
					canvas.drawRect(box.left, box.top, box.right, box.bottom, paintBrk);
					canvas.drawText(BREMSE, mitte, box.bottom- yOffset, paintText);
				}
			}
		}
	}

	@Override
	public void newValue(float newValue) {
		// Nicht benötigte, abgeleitete Methode
	}

	
	/**
	 * Setzt neue Messwerte
	 * @param newvalue - Gaspedal
	 * @param gl - Längsbeschleunigung in g
	 * @param segel - Schubbetrieb
	 */
	public void newValue(float newvalue, float gl, boolean segel) {
		
		// Auch wenn leicht negativ, trotzdem Gas anzeigen...
		if (gl > -0.3) {
			// Pedal percent becomes a 0 to 1 fraction, e.g. 60 gives 0.6. Only deceleration beyond
			// -0.3 g counts as braking, so -0.2 g still shows throttle while -0.5 g shows the
			// brake bar.
			thr = newvalue / 100.0f;
		}else {
			thr = -1; // Bremsen
		}
		schub  = segel;
	}

	/*
	 * Gaspedalstand; negativ bedeutet Bremsen
	 */
	private float thr;
	boolean schub = false;
	
	// Text, paints, position
	private final Paint paintThr, paintSch, paintBrk;
	private final Rect box;
	private final int span;
	private final int yOffset;
	private final Paint paintText; 
	
	// Optional
	private boolean showThr; 

	final String GASPEDAL;
	final String BREMSE;
	
}
