/*
 * Custom View that draws a gauge dial: background bitmap, unit text, numeric value, scale via
 * Skala, a rotating needle, and finally subclass extras through doDraw. The style comes from the
 * ZeigerSkins preference at construction and again whenever that preference fires while the view
 * is attached; setStyle reloads bitmaps and the scale only once a frame exists. Layout is
 * deferred: onLayout stores a square frame and either runs doLayout at once or clears the layout
 * flag so the next onDraw runs it. Drawing needs both a frame and a data source from setDatenTyp,
 * and onDraw ends with invalidate so the dial redraws continuously.
 */
package com.valdatia.zeiger.zifferblatt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;

public abstract class ZifferblattBase extends View implements PrefKey.PrefChangedListener {
	/**
	 * Data source for value, unit, maxes and needle percentage; while it is null, onDraw draws
	 * nothing.
	 */
	protected DatenTyp		mySource;

	/**
	 * Minimum milliseconds between refreshes of the cached value strings in onDraw.
	 */
	static final int				TEXTREFRESHTIME	= 100;

	/**
	 * Static, so the flag is shared by every dial instance; each constructor resets it to false
	 * for all of them.
	 */
	protected static boolean	display_max			= false;

	/** GRÖßE + LAYOUT */
	protected Rect								myFrame					= null;
	/**
	 * True once doLayout has run for the current frame; onDraw calls doLayout whenever it is
	 * false.
	 */
	protected boolean								layout					= false;

	/** STYLE */
	protected Style								style;
	Bitmap											zifferblatt;
	Bitmap											zeigernadel;

	/** PAINT */
	Paint												unit_text_mitte	= new Paint();
	Paint												value_text_mitte	= new Paint();
	Paint												value_text			= new Paint();
	Paint												zahlenPaint			= new Paint();

	/** POSITIONEN */
	private Point									einheitpos			= null;
	private Point									nadelPos				= null;
	private Point									textPos				= null;

	/** TIME REFRESH **/
	long												texttime				= 0;

	/** OPT: caching live values for redraw with max's */
	String											mmax					= "0";
	String											mwert					= "0";

	/** CLICK LISTENER */
	Rect												zfklickfeld;
	View.OnClickListener							mZFClickListener;

	/** SKALA */
	protected Skala								mSkala;

	/**
	 * defStyleAttr is ignored; this delegates to the two-argument constructor.
	 */
	public ZifferblattBase(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}

	/**
	 * defStyleAttr and defStyleRes are ignored; this delegates to the two-argument constructor.
	 */
	public ZifferblattBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		this(context, attrs);
	}

	/**
	 * PUBLIC
	 */
	public ZifferblattBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		display_max = false;
		// style is still null here, so setStyle always stores it, and because myFrame is null
		// nothing is loaded yet.
		setStyle(new Style(Prefs.Globals.ZeigerSkins.get()));

		/** LOAD PAINT */
		unit_text_mitte.setTextAlign(Paint.Align.CENTER);
		unit_text_mitte.setAntiAlias(true);
		unit_text_mitte.setTypeface(Typo.getTypeface());

		value_text_mitte.setColor(Color.WHITE);
		value_text_mitte.setTextAlign(Paint.Align.CENTER);
		value_text_mitte.setAntiAlias(true);
		value_text_mitte.setTypeface(Typo.getTypeface());

		value_text.setColor(Color.WHITE);
		value_text.setAntiAlias(true);
		value_text.setTextAlign(Paint.Align.RIGHT);
		value_text.setTypeface(Typo.getTypefaceBold());
	}

	/**
	 * OVERRIDDEN METHODS
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent has given only an upper bound for both dimensions: use a square.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
				&& MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			// Takes the smaller of the height and 60% of the width; with w=1000 and h=800 that is
			// min(800, 600) = 600, giving 600×600.
			int d = Math.min(h, (int) (w * 0.6));
			setMeasuredDimension(d, d);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached, paired with unreg in onDetachedFromWindow.
		Prefs.Globals.ZeigerSkins.reg(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Prefs.Globals.ZeigerSkins.unreg(this);
		// Drops the scale and bitmaps and clears layout, so a later draw with the kept frame
		// rebuilds everything through doLayout.
		if (mSkala != null) mSkala.clear();
		mSkala = null;
		zifferblatt = null;
		zeigernadel = null;
		layout = false;
	}

	/**
	 * Preference hat sich geändert
	 */
	@Override
	public void OnPrefChanged(PrefKey pref) {
		if (pref.equals(Prefs.Globals.ZeigerSkins)) {
			setStyle(new Style(Prefs.Globals.ZeigerSkins.get()));
		}
	}

	/**
	 * STYLE
	 */
	public void setStyle(Style s) {
		// Replaces and reloads only when the style code differs, so repeated notifications for the
		// same skin do not reload bitmaps.
		if (style == null || style.getStyle() != s.getStyle()) {
			style = s;
			if (myFrame != null) {
				loadStyle();
				loadSkala();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The frame is a square at the origin with the smaller side; bounds of 600×400 give a
		// 400×400 frame.
		int w = Math.abs(right - left);
		int h = Math.abs(top - bottom);
		int size = Math.min(w, h);

		myFrame = new Rect(0, 0, size, size);

		// If changed is true, layout is not done here; layout is reset to false so onDraw runs
		// doLayout.
		if (changed) layout = false;
		// With unchanged bounds, doLayout runs right away and rebuilds bitmaps and the Skala on
		// every such pass.
		if (!changed) doLayout();
	}

	/**
	 * LAYOUT & LOAD
	 */
	private void doLayout() {
		// Text sizes follow the frame width: a 400 frame gives 20 px for both centered paints and
		// 48 px for the value. The default click area then spans 80..320 on both axes.
		unit_text_mitte.setTextSize(myFrame.width() * 0.05f);
		value_text_mitte.setTextSize(myFrame.width() * 0.05f);
		value_text.setTextSize(myFrame.width() * 0.12f);

		//default: nur mitte
		zfklickfeld = new Rect((int) (myFrame.width() * 0.2), (int) (myFrame.width() * 0.2), (int) (myFrame.width() * 0.8), (int) (myFrame.width() * 0.8));

		// loadStyle runs first because it calls the subclass init, which sets up style-dependent
		// areas before the scale is rebuilt.
		loadStyle();
		loadSkala();

		layout = true;
	}

	/**
	 * Zeroing texttime makes the next onDraw fetch fresh value strings instead of waiting out the
	 * throttle.
	 */
	public void setDatenTyp(DatenTyp d) {
		mySource = d;
		loadSkala();
		texttime = 0;
	}

	private void loadStyle() {
		// Throws if style or frame is missing; doLayout reaches it only after onLayout has set
		// myFrame, and setStyle checks myFrame first.
		if (style != null && myFrame != null) {
			init(style, myFrame);
			zifferblatt = getZifferblatt(style, myFrame);
			zeigernadel = getZeigernadel(style, myFrame);
			// Centers the needle bitmap on the frame: a 332-pixel needle in a 400 frame sits at
			// (34, 34), which is also the pivot point used for rotation.
			nadelPos = new Point(myFrame.centerX() - zeigernadel.getWidth() / 2, myFrame.centerY() - zeigernadel.getHeight() / 2);
			einheitpos = getEinheitPoint(style, myFrame);
			textPos = getTextOrigin(style, myFrame);
			unit_text_mitte.setColor(style.getSkalaColor());
		} else throw new NullPointerException();
	}

	protected void loadSkala() {
		// Skipped silently until both style and frame exist; mySource may still be null at this
		// point.
		if (style != null && myFrame != null) mSkala = new Skala(getContext(), style, myFrame, mySource);
	}

	/**
	 * TOUCH INPUT
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean done = true;
		// Inside the click area every action is consumed but the listener fires only on ACTION_UP;
		// outside it, false lets the event go elsewhere.
		if (zfklickfeld.contains(x, y)) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				Sound.click();
				mZFClickListener.onClick(this);
			}
		} else done = false;
		return done;
	}

	/**
	 * DRAW
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		// Until both frame and source are set nothing is drawn and invalidate is not called, so
		// the redraw loop does not start.
		if (myFrame != null && mySource != null) {
			if (!layout) doLayout();

			canvas.drawBitmap(zifferblatt, 0, 0, null);
			canvas.drawText(mySource.getEinheit(), einheitpos.x, einheitpos.y, unit_text_mitte);
			// With texttime at 0 the first frame always refreshes; after that, strings change at
			// most once per 100 ms while the needle moves every frame.
			if ((System.currentTimeMillis() - texttime) > TEXTREFRESHTIME) {
				texttime = System.currentTimeMillis();
				mmax = mySource.getMaxWertString();
				mwert = mySource.getWertString();
			}

			if (!display_max) canvas.drawText(mwert, textPos.x, textPos.y, value_text);
			else
				canvas.drawText(mmax, textPos.x, textPos.y, value_text);

			//Skala
			mSkala.drawSelf(canvas);
			mSkala.drawMaxes(canvas, mySource.getMaxes());

			//Nadel
			double pc = mySource.getWertPC();
			canvas.save();
			// Canvas.rotate takes degrees around the frame center. For example, if minWinkel were
			// -120 and rangeWinkel 240, pc = 0.5 would give 0°.
			canvas.rotate((float) (mSkala.minWinkel + mSkala.rangeWinkel * pc), myFrame.centerX(), myFrame.centerY());
			canvas.drawBitmap(zeigernadel, nadelPos.x, nadelPos.y, null);
			// Restores the unrotated canvas so doDraw and later frames are not drawn rotated.
			canvas.restore();

			//zusätzliches Zeichnen der Unterklasse
			doDraw(canvas);

			//Sorgt dafür das die Nadel dauerhaft läuft
			invalidate();
		}
	}

	/**
	 * LISTENER
	 */
	public void setOnZifferblattClickedListener(View.OnClickListener ocl) {
		mZFClickListener = ocl;
	}

	/**
	 * abstract methods
	 **/
	// sets up style dependent touch areas and buttons
	protected abstract void init(Style s, Rect myframe);

	/**
	 * Called by loadStyle after init; the returned bitmap is drawn at (0,0) as the dial
	 * background.
	 */
	protected abstract Bitmap getZifferblatt(Style s, Rect myframe);

	protected abstract Bitmap getZeigernadel(Style s, Rect myframe);

	protected abstract void doDraw(Canvas c);

	/**
	 * Anchor for the unit text, which is drawn center-aligned.
	 */
	protected abstract Point getEinheitPoint(Style s, Rect myFrame);

	/**
	 * Anchor for the value text, which is drawn right-aligned in the bold typeface.
	 */
	protected abstract Point getTextOrigin(Style s, Rect myFrame);

}
