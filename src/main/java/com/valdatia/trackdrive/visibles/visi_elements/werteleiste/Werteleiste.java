/*
 * Row of LeistenElements across the top of the screen: the constructor splits the width into equal
 * slots. The element hit on touch-down gets the touch until the finger lifts, and drawing draws
 * every element.
 */
package com.valdatia.trackdrive.visibles.visi_elements.werteleiste;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.valdatia.trackdrive.visibles.visi_elements.TD_TouchView;

public class Werteleiste extends TD_TouchView{

	private LeistenElement mElemente[];
	private LeistenElement touched_element = null;

	public Werteleiste(LeistenElement... mE) {
		mElemente = mE;
		
		//berechne alle bounds
		int temp_bounds_bottom = (int) (screenMaxY * 0.15f);
		// Dividing by a float count keeps the edges exact: a screenMaxX of 1080 with 4 elements
		// gives slots 0–270, 270–540, 540–810 and 810–1080, so each right edge equals the next
		// left edge.
		float temp_elementanzahl = mE.length;		
		for (int i = 0; i < temp_elementanzahl; i++) {
			mElemente[i].setBounds(new Rect (
					(int)(screenMaxX * i / temp_elementanzahl), 
					0,
					(int)(screenMaxX * (i + 1) / temp_elementanzahl), 
					temp_bounds_bottom));
		}
	}

	@Override
	public boolean onDown(int touchX, int touchY) {
		for (LeistenElement l : mElemente){
			if (l.onDown((int) touchX, touchY)) {
				touched_element = l;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMove(int touchX, int touchY) {
		if (touched_element != null) touched_element.onMove((int) touchX, touchY);
	}

	@Override
	public boolean onUp(int touchX, int touchY) {
		if (touched_element != null){
			touched_element.onUp(touchX, touchY);
			touched_element = null;
		}
		return false;
	}

	@Override
	public void drawself(Canvas canvas) {

		for (LeistenElement l : mElemente) l.drawself(canvas);
	}
}
