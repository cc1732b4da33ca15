/*
 * Base for one tappable slot of the value bar: setBounds fixes the slot's area and text positions,
 * and a press and release inside that area calls clicked(). drawself draws the value and unit
 * strings that the subclass supplies.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.valdatia.basic.DDToast;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.visibles.visi_elements.TD_TouchView;

public abstract class LeistenElement  extends TD_TouchView{

	/**
	 * The rect stays empty until setBounds replaces it, so before then onDown finds no hit.
	 */
	private Rect rect = new Rect(); // Bereich zum anklicken
	
	private float xText;
	private  float yTextWert;
	private float yTextEinheit;

	private String disString = "";
	private boolean disabled = false;
	
	private boolean touched = false;
	
	public LeistenElement() {}
	public LeistenElement(boolean dis) {disabled = dis;}
	
	/**
	 * The baselines scale rect.bottom: a bottom of 200 puts the value at 170 and the unit at 60.
	 */
	public void setBounds(Rect rect2) {
		rect  = rect2;
		xText = rect.centerX();
		yTextWert = (int)(rect.bottom * 0.85f);
		yTextEinheit = (int)(rect.bottom * 0.3f);
	}
	
	@Override
	public boolean onDown(int touchX, int touchY) {
		boolean inside = rect.contains((int)touchX,touchY);
		if(inside) touched = true;
		return inside;
	}
	
	@Override
	public void onMove(int touchX, int touchY) {
		// Leaving the area cancels the press, and moving back in does not re-arm it.
		if (touched){
			if(rect.contains((int)touchX,touchY)){}
			else touched = false;
		}
	}

	@Override
	public boolean onUp(int touchX, int touchY) {
		// touched is reset in both branches; a disabled element shows disString instead of calling
		// clicked().
		if(touched){
			if (disabled){ DDToast.smallT(mTrackDrive, disString);
			} else 	clicked(); touched = false;
			TrackDrive.clicksound();
			return true;
		}
		return false;
	}

	@Override
	public void drawself(Canvas canvas) {
		canvas.drawRect(rect, Res.BUTTON_BG);

		canvas.drawLine(rect.left,0,rect.left,rect.bottom, Res.BUTTON_UNIT_FINGERMODE);
		canvas.drawLine(rect.right,0,rect.right,rect.bottom, Res.BUTTON_UNIT_FINGERMODE);

		// A disabled element draws 0 without calling getWertString.
		if (disabled) canvas.drawText("0",  xText, yTextWert, Res.BUTTON_TEXT_FINGERMODE);
		else canvas.drawText(getWertString(),  xText, yTextWert, Res.BUTTON_TEXT_FINGERMODE);

		canvas.drawText(getEinheitString(),  xText, yTextEinheit, Res.BUTTON_UNIT_FINGERMODE);
	}

	public abstract void clicked();
	public abstract String getWertString();
	public abstract String getEinheitString();
	
}
