/*
 * Draws whatever BaseDialView step was last set through setState by passing onDraw on to it, and
 * records its own size from onSizeChanged so callers can read it through the getters.
 */
package com.valdatia.cardataservice.auto_erkenn;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.widget.BaseDialView;

/**
 * ansicht zeigt den Text etc. an
 * */
public class AnsichtView extends View {

	BaseDialView state;
	int realWidth;
	int realHeight;

	public AnsichtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getRealHeight() {
		return realHeight;
	}

	public int getRealWidth() {
		return realWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state != null) state.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Until the first size change, both getters return 0.
		realHeight = h;
		realWidth = w;
	}

	void setState(BaseDialView s) {
		state = s;
	}

}
