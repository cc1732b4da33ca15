/*
 * Draws a full-screen message: it dims the whole canvas with translucent black, paints the
 * max_overlay drawable across a horizontal band, then writes the given text centred on top.
 */
package com.valdatia.trackdrive.visibles.visi_elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;

import com.valdatia.basic.Typo;
import com.valdatia.trackdrive.R;

public class MessageView extends TD_View {

	Paint bgPaint = new Paint();
	Paint grosserText = new Paint();

	String text;
	int textX;
	int textY;
	
	Drawable db;
	
	public MessageView(String text) {
		super();
		bgPaint.setColor(Color.BLACK);
		// Alpha 221 of 255 leaves the scene underneath faintly visible.
		bgPaint.setAlpha(221);
		grosserText.setTextSize(screenMaxY*0.07f);
		grosserText.setTypeface(Typo.getTypeface());
		grosserText.setAntiAlias(true);
		grosserText.setTextAlign(Align.CENTER);
		grosserText.setColor(Color.WHITE);
		
		textX = screenMaxX/2;
		textY = screenMaxY/2;
		this.text = text;
		
		db = mTrackDrive.getResources().getDrawable(R.drawable.max_overlay);
		// Full width, and from 25% to 70% of screenMaxY; for example, screenMaxY 800 gives y 200
		// to 560.
		db.setBounds(0,(int) (screenMaxY*0.25f), screenMaxX, (int) (screenMaxY*0.7f));
	}

	public void drawself(Canvas canvas) {
		// The order sets the layers: the fill first, then the drawable, then the text.
		canvas.drawPaint(bgPaint);
		db.draw(canvas);
		// Align.CENTER makes textX the horizontal centre, and textY is the text baseline.
		canvas.drawText(text, textX, textY, grosserText);
	}
}
