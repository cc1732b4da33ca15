/*
 * Learns one gear's rpm-to-speed ratio from block averages of a DoubleRingBuffer. When two
 * consecutive averages are within 3 percent of each other, a 3-second recording starts one second
 * later. Its mean is stored at index gang-1 of the shared array, the circle turns green with a
 * beep, and a second after that the next qualifying average makes newValues return 1. onDraw shows
 * the instruction text, the gear name and the gear number.
 */
package com.valdatia.cardataservice.auto_erkenn.states;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.cardataservice.auto_erkenn.DoubleRingBuffer;
import com.valdatia.commons.main.system.DDApp;

public class Detection extends AbstractState {

	Bitmap bmp_blau,bmp_gruen, bmp_kreis;

	int gang;
	String gangString;

	/**
	 * This array is shared with the caller: the constructor keeps the array itself, enabled reads
	 * the previous gear's slot, and STOP writes this gear's slot.
	 */
	float[] verh;
	float mindest_ratio;

	static final int STOP = 1;
	static final int START = 0;
	static final int END = 3;

	Point circlecenter;
	Paint paint_zahl, debug;
	boolean enabled = false;
	boolean horizontal = true;

	DoubleRingBuffer buffer;
	Rect bb = new Rect();

	double sammelwert = 0;
	int anzahlwerte = 0;
	boolean recording = false;
	double old_ratio = 1;
	
	private StaticLayout mTextLayout;
	Paint boldpaint;
	String bold;

	float stringposy;
	int text_x, circle_x;
	float stringposx;

	static final boolean logs = false;

	/**
	 * @param which_gang
	 *            Starting at 1
	 * @param vorige_gangverh
	 *            Übersetzungen der Gänge, der Wert dieses Gangs wird
	 *            hier eingetragen
	 */
	public Detection(Context context, int w, int h, String enablemsg,
			int which_gang, float[] vorige_gangverh, int buffer_size,
			Bitmap gruen, Bitmap blau) {
		super(context, w, h);
		if (vorige_gangverh.length < gang) {
			throw new IllegalArgumentException("gang detec array zu klein");
		}
		horizontal = w > h;
		
		bmp_blau = blau;
		bmp_gruen = gruen;
		buffer = new DoubleRingBuffer(buffer_size);

		gang = which_gang;
		gangString = Integer.toString(which_gang);
		paint_zahl = new Paint();
		paint_zahl.setColor(Color.WHITE);
		if (horizontal) {
			paint_zahl.setTextSize(h * 0.7f);
		} else {
			paint_zahl.setTextSize(h * 0.3f);
		}
		paint_zahl.setTextAlign(Paint.Align.CENTER);
		paint_zahl.setAntiAlias(true);
		paint_zahl.setFakeBoldText(true);
		paint_zahl.setTypeface(Typo.getTypeface());

		bmp_kreis = bmp_blau;

		verh = vorige_gangverh;
		// statt noch x buttons anzuzeigen, zeigen wir einfach die nummer
		// an

		if (horizontal) {
			stringposy = center.y + paint_zahl.descent() * 1.2f;
		} else {
			stringposy = center.y - paint_zahl.descent() * 1.2f;
		}

		Paint klein = new Paint(paint_Txt);
		if (horizontal) {
			klein.setTextSize(h * 0.12f);
		} else {
			klein.setTextSize(h * 0.06f);
		}

		mTextLayout = new StaticLayout(enablemsg, new TextPaint(klein),
				center.x, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

		boldpaint = new Paint(paint_Txt);
		boldpaint.setFakeBoldText(true);
		if (horizontal) {
			boldpaint.setTextSize(h * 0.2f);
		} else {
			boldpaint.setTextSize(h * 0.12f);
		}

		bold = gangString + ". " + DDApp.units().gang.getBezeichnung();

		if (horizontal) {
			text_x = (int) (center.x / 2.0f);
			circle_x = (int) (center.x * 1.5f);
		} else {
			text_x = center.x;
			circle_x = center.x;
		}

		stringposx = circle_x - w * 0.005f;

		paint_zahl.getTextBounds(gangString, 0, 1, bb);
	}

	boolean we_are_done = false;
	/**
	 * Runs the timed START, STOP, END sequence on the thread whose looper it was created with, and
	 * changes the same flags that newValues reads.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				recording = true;
				handler.sendEmptyMessageDelayed(STOP, 3000);
				break;
			case STOP:
				recording = false;
				bmp_kreis = bmp_gruen;
				// Takes the mean of the block averages gathered while recording; for example,
				// 40.2, 40.6 and 40.4 give 121.2 / 3 = 40.4.
				verh[gang - 1] = (float) (sammelwert / anzahlwerte);
				Sound.beep();
				handler.sendEmptyMessageDelayed(END, 1000);
				break;

			case END:
				we_are_done = true;
				break;
			}
		}
	};

	boolean good2go = false;

	@Override
	public int newValues(float rpm, float kmh) {
		// Zero readings are replaced so that rpm/kmh never divides by zero; for example, rpm 800
		// at 0 km/h becomes 800 / 0.1 = 8000.
		if (kmh == 0)
			kmh = 0.1f;
		if (rpm == 0)
			rpm = 1.0f;

		// Returns -1 except on every buffer_size-th call, when it gives the mean of that block's
		// ratios and starts a new block, so the logic below runs once per block.
		double ratio = buffer.addWert(kmh, rpm);
		// Only averages below mindest_ratio are evaluated. With a limit of 90, an average of 95 is
		// skipped entirely and old_ratio keeps its value.
		if (ratio != -1) {
			// nur unterhalb der Grenze zum vorigen Gang auswerten
			if (!(ratio >= mindest_ratio)) {
				// recording starten

				if (Math.abs(1 - old_ratio / ratio) < 0.03) {
					// oh, wir fahren gut vor uns hin...
					if (!good2go) {
						// For example, old 40 and new 41 give |1 - 40/41| = 0.024, which counts as
						// steady; good2go keeps at most one START pending.
						good2go = true;
						handler.sendEmptyMessageDelayed(START, 1000);
					}
				} else if (!recording) {
					// A jump before recording begins cancels the pending START and rearms
					// detection; once recording runs, jumps no longer stop it.
					handler.removeMessages(START);
					good2go = false;
				}
				// wir sind gut...messzeit
				if (recording) {
					sammelwert += ratio;
					anzahlwerte++;
				}
				old_ratio = ratio;

				if (we_are_done)
					return 1;
			}
		}

		return 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (enabled) {
			if (horizontal) {
				canvas.save();
				canvas.translate(text_x, center.y - mTextLayout.getHeight());
				mTextLayout.draw(canvas);
				canvas.restore();
				canvas.drawText(bold, text_x, center.y * 1.4f, boldpaint);

				canvas.drawBitmap(bmp_kreis,
						circle_x - bmp_blau.getWidth() / 2.0f,
						center.y - bmp_blau.getHeight() / 2.0f, null);
				// While the circle is still blue, the number is drawn only in the first half of
				// each second, so it blinks across redraws; after STOP it stays visible.
				if (bmp_kreis == bmp_blau) {
					if ((System.currentTimeMillis() % 1000) < 500) {
						canvas.drawText(gangString, stringposx, stringposy,
								paint_zahl);
					}
				} else {
					canvas.drawText(gangString, stringposx, stringposy,
							paint_zahl);
				}
			} else {
				canvas.save();
				canvas.translate(text_x, center.y + mTextLayout.getHeight() / 2);
				mTextLayout.draw(canvas);
				canvas.restore();
				canvas.drawText(bold, text_x, center.y * 1.9f, boldpaint);
				canvas.drawBitmap(bmp_kreis,
						circle_x - bmp_blau.getWidth() / 2.0f, center.y * 0.55f
								- bmp_blau.getHeight() / 2.0f, null);
				if (bmp_kreis == bmp_blau) {
					if ((System.currentTimeMillis() % 1000) < 500) {
						canvas.drawText(gangString, stringposx, stringposy,
								paint_zahl);
					}
				} else {
					canvas.drawText(gangString, stringposx, stringposy,
							paint_zahl);
				}
			}
		}

	}

	@Override
	public void enabled() {
		enabled = true;
		if (gang > 1) {
			// For example, if the previous gear stored 100, the limit is 90, so only averages
			// below 90 count.
			mindest_ratio = 0.90f * verh[gang - 2];
		} else {
			mindest_ratio = 300;
		}
	}

	@Override
	public void disabled() {
		enabled = false;

		// Dropping the pending messages keeps a delayed START, STOP or END from running after this
		// step is left.
		handler.removeMessages(START);
		handler.removeMessages(STOP);
		handler.removeMessages(END);

		bmp_blau = null;
		bmp_gruen = null;
		bmp_kreis = null;
	}

}
