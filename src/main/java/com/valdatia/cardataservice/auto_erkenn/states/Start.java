/*
 * First step: shows a wrapped instruction message and reports 1 from newValues as soon as the
 * speed is zero or below.
 */
package com.valdatia.cardataservice.auto_erkenn.states;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.valdatia.cardataservice.R;

public class Start extends AbstractState {

	private StaticLayout mTextLayout;

	public Start(Context context, int w, int h) {
		super(context, w, h);
		// The wrap width is center.x * 2, which is the full given width, or one pixel less when
		// that width is odd (101 gives 50 * 2 = 100).
		mTextLayout = new StaticLayout(
				context.getString(R.string.tx_messung_popup4), new TextPaint(
						paint_Txt), center.x * 2, Layout.Alignment.ALIGN_NORMAL, 1.0F,
				1.0F, false);
	}

	@Override
	public void enabled() {

	}

	@Override
	public void disabled() {

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// Shifting up by half the layout height centres the text block vertically.
		canvas.translate(center.x, center.y - mTextLayout.getHeight()/2.0f);
		mTextLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public int newValues(float rpm, float kmh) {
		if (kmh <= 0) {
			return 1;
		}
		return 0;
	}
}
