/*
 * Base for full-screen views that each show one step of a measuring sequence. A caller feeds rpm
 * and speed through newValues, where a return of 1 asks to change step, and enabled and disabled
 * bracket the time each view is active.
 */
package com.valdatia.cardataservice.auto_erkenn.states;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.text.StaticLayout;
import android.view.View;

import com.valdatia.basic.Typo;

public abstract class AbstractState extends View {

	private StaticLayout mTextLayout;
	Paint paint_Txt;
	Point center;

	private String enableMessage;
	private int width;
	private int height;
	private int text_width_space;

	public AbstractState(Context context, int width, int height) {
		super(context);
		
		this.width=width;
		this.height=height;

		paint_Txt = new Paint();
		paint_Txt.setColor(Color.WHITE);
		paint_Txt.setAntiAlias(true);
		paint_Txt.setTextSize(Typo.getTextSizePixel(0.07f));
		paint_Txt.setTypeface(Typo.getTypeface());
		paint_Txt.setTextAlign(Align.CENTER);

		// This is half of the size passed in, not of the laid-out view, and subclasses place their
		// text and bitmaps relative to it.
		center = new Point((int) (width*0.5f), (int) (height*0.5f));
	}

	public abstract void enabled();
	public abstract void disabled();
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
	}
	
	/**
	 * @return 0 nothing<br>1 change state
	 */
	public abstract int newValues(float rpm, float kmh);
}
