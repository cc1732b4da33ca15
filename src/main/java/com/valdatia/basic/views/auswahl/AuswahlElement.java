package com.valdatia.basic.views.auswahl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.valdatia.basic.R;
import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.basic.utils.BitmapHelper;

/** ein Element wie es im View angezeigt wird: Icon + Textunterschrift */
public class AuswahlElement {

	private final Resources res;

	private Rect box = new Rect(); // in diesem Rectangle (im View) befindet sich das Element
	private final View.OnClickListener ocl; // Listener für ein Element
	private final int bmp_id; // Ressourcen-Nummer des darzustellenden Icons
	private Bitmap bmp;
	private CharSequence text; // Text in der Textzeile (eines Icons)
	private StaticLayout mTextLayout, mTextLayoutPressed;
	private final TextPaint tp, tp2; // normal / gedrückt
	private int iconsize; // Breite und Höhe in Pixel (Quadrat) des Icons

	private int bmp_x = 1; // Pixel-Position des Bildes (wird berechnet)
	private int text_y = 1; // Y-Position für den Text

	/** wenn <code>true</code> wird gerade das Element angeklickt */
	private boolean touched = false;

	public AuswahlElement(Context context, int bitmap_id, CharSequence Text, View.OnClickListener on_click) {
		res = context.getResources();

		ocl = on_click;
		bmp_id = bitmap_id;
		text = Text;

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setAntiAlias(true);
		p.setTextSize(Typo.getTextSizePixel(0.0423f));
		p.setTextAlign(Paint.Align.CENTER); // mitten drunter
		p.setTypeface(Typo.getTypeface());
		tp = new TextPaint(p);
		p = new Paint(p);
		// The pressed paint is a copy differing only in colour, so both layouts share size, font
		// and alignment.
		p.setColor(res.getColor(R.color.color_selected));
		tp2 = new TextPaint(p);

	}
	public void setText(CharSequence newtext) {
		text = newtext;
		// Text wraps at 1.2 times the icon size, e.g. 96 px for an 80 px icon; iconsize comes from
		// setRect, so that must run first.
		mTextLayout = new StaticLayout(newtext, tp, (int) (iconsize * 1.2f), Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
		mTextLayoutPressed = new StaticLayout(newtext, tp2, (int) (iconsize * 1.2f), Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

	}

	/** Element wird mit dem gegebenen Rectangle initialisiert (inkl. des Bildes) */
	void setRect(Rect frame) {
		box = frame;
		// The icon is square and sized from the frame width alone; the frame height is not used.
		iconsize = box.width();

		// Text starts 5% of the icon size below the icon, e.g. top 100 and icon 80 give 184.
		text_y = (int) (box.top + iconsize * 1.05);
		bmp = BitmapHelper.getCachedBitmap(res, bmp_id, iconsize, iconsize, true);
		bmp_x = box.centerX() - bmp.getWidth() / 2;
		setText(text);

	}

	/** Element zeichnen (Icon und Text) */
	void doDraw(Canvas canvas) {
		if (mTextLayout != null) // solange der Text noch nicht gesetzt ist, wird nichts gezeichnet
		{
			canvas.drawBitmap(bmp, bmp_x, box.top, null);
			// save/restore keeps the translation from affecting later drawing on the same canvas.
			canvas.save();
			canvas.translate(box.centerX(), text_y);

			if (!touched) mTextLayout.draw(canvas);
			else mTextLayoutPressed.draw(canvas);
			canvas.restore();
		}
	}

	/** Touch-Event bearbeiten und bei Klick den Listener benachrichtigen */
	boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		boolean consumed = false;

		// DOWN and MOVE both follow the finger, and leaving the box clears touched; other actions
		// change nothing and return false.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (box.contains(x, y)) {
					touched = true;
					consumed = true;
				} else {
					touched = false;
					consumed = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (box.contains(x, y)) {
					touched = true;
					consumed = true;
				} else {
					touched = false;
					consumed = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The click depends on the last DOWN/MOVE state, not on where the finger is
				// lifted.
				if (touched) {
					Sound.click();
					ocl.onClick(null); // das View ist hier unwichtig (null)
					touched = false;
					consumed = true;
				} else consumed = false;
				break;
		}
		return consumed;
	}
}
