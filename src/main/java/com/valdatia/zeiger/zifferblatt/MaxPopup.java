/*
 * An overlay view that shows a max-value popup: a large primary value, small secondary text beside
 * it and a smaller centered tertiary line, over a translucent black fill and a background drawable
 * band. showPopup stores the texts and, if the boolean preference named by the view's tag is true
 * (default true), shows the view and posts a message that hides it five seconds later.
 * onSizeChanged builds every paint and position from the view size. A popup shown before the first
 * layout therefore skips the centering step.
 */
package com.valdatia.zeiger.zifferblatt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import app.ui.Typography;

import res.ResDrawables;

public class MaxPopup extends View {

	private int height;
	private int width;
	private int primaryX;
	private int primaryY;
	private int tertiaryX;
	private int tertiaryY;
	private float textGap;
	private Paint backgroundPaint = new Paint();
	private Paint primaryPaint;
	private Paint secondaryPaint;
	private Paint tertiaryPaint;
	private String primaryText = "";
	private String secondaryText = "";
	private String tertiaryText = "";
	private final Drawable background = getResources().getDrawable(ResDrawables.maxPopupBackground);
	private final String prefKey;

	Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setVisibility(View.INVISIBLE);
		}
	};

	public MaxPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The preference key comes from the layout tag; with a null tag showPopup never shows the
		// popup.
		prefKey = (String) getTag();
	}

	public boolean showPopup(String primary, String secondary, String tertiary) {
		// Commas in the primary text become dots before display.
		primaryText = primary.replace(",", ".");
		secondaryText = secondary;
		tertiaryText = tertiary;

		// Any pending hide is cancelled, so each new popup gets the full five seconds.
		hideHandler.removeMessages(0);
		if (prefKey != null && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(prefKey, true)) {
			if (primaryPaint != null && secondaryPaint != null) {
				// The primary is right-aligned and the secondary left-aligned at primaryX, so the
				// anchor shifts to balance the pair around the center. For width 300, pWidth 80
				// and sWidth 40 the average is 60, giving primaryX 150 + 20 = 170. With the widths
				// swapped it gives 150 - 20 = 130.
				float pWidth = primaryPaint.measureText(primary);
				float sWidth = secondaryPaint.measureText(secondary);
				float avgWidth = (pWidth + sWidth) / 2;
				if (pWidth > avgWidth) primaryX = (int) (width / 2 + (pWidth - avgWidth));
				else primaryX = (int) (width / 2 - (sWidth - avgWidth));
			}
			setVisibility(View.VISIBLE);
			hideHandler.sendEmptyMessageDelayed(0, 5 * 1000);
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawPaint(backgroundPaint);
		background.draw(canvas);
		// textGap opens a small gap on both sides of the shared anchor.
		canvas.drawText(primaryText, primaryX - textGap, primaryY, primaryPaint);
		canvas.drawText(secondaryText, primaryX + textGap, primaryY, secondaryPaint);
		canvas.drawText(tertiaryText, tertiaryX, tertiaryY, tertiaryPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;

		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAlpha(221); // about 87% opaque

		primaryPaint = new Paint();
		primaryPaint.setFakeBoldText(true);
		primaryPaint.setAntiAlias(true);
		primaryPaint.setColor(Color.WHITE);
		primaryPaint.setTypeface(Typography.getDefaultTypeface());
		// Text sizes scale with height: 19% for the primary, 10% for the secondary and 7% for the
		// tertiary line.
		primaryPaint.setTextSize(height * 0.19f);
		primaryPaint.setTextAlign(Paint.Align.RIGHT);

		secondaryPaint = new Paint(primaryPaint);
		secondaryPaint.setTextSize(height * 0.10f);
		secondaryPaint.setTextAlign(Paint.Align.LEFT);

		tertiaryPaint = new Paint(primaryPaint);
		tertiaryPaint.setTextSize(height * 0.07f);
		tertiaryPaint.setTextAlign(Paint.Align.CENTER);
		tertiaryPaint.setFakeBoldText(false);

		primaryX = width / 2;

		tertiaryX = width / 2;

		primaryY = (int) (height * 0.49f);
		tertiaryY = (int) (height * 0.64f);

		textGap = width * 0.005f;

		// The drawable covers the full width and the middle half of the height.
		background.setBounds(0, (int) (height * 0.25f), width, (int) (height * 0.75f));
	}
}
