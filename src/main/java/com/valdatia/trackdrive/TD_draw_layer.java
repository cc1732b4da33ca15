/*
 * Draws the active overlay and offers each touch to it first, falling back to default View
 * handling when no overlay is set or the overlay declines.
 */
package com.valdatia.trackdrive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ui.overlay.BaseOverlay;

public class TD_draw_layer extends View {
	private BaseOverlay overlay = null;
	Rect bounds;
	public TD_draw_layer(Context c, AttributeSet attrs) {
		super(c, attrs);

	}
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if(overlay != null) overlay.draw(c);
		}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// bounds holds the view's size with origin 0,0; the same Rect is reused after the first
		// layout.
		if (bounds != null) 
			bounds.set(0, 0, right - left, bottom - top);
		  else 
			bounds = new Rect(0, 0, right - left, bottom - top);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Every touch requests a redraw, whether or not it is handled.
		invalidate();
		
		if(overlay != null) {
			
			if(overlay.handleTouch(ev))return true;
		} 

		return super.onTouchEvent(ev);
	}

	public void setActiveMode(BaseOverlay om) {
		overlay = om;

	}

	
	}
