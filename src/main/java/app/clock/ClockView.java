/*
 * Draws a square gauge view from a subclass's dial and hand bitmaps, a ClockFace, and the gauge
 * set through setDatenTyp. onLayout sizes a square bounds from the smaller side and marks the
 * layout stale. The next onDraw then calls initLayout, which sizes the paints and touch area, has
 * the subclass build its bitmaps and anchor points, and builds the face. onDraw invalidates itself
 * so it repaints every frame, and while attached the skin preference listener swaps the style.
 * Detaching frees the face and bitmaps so that the next draw rebuilds them.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.ui.SoundPlayer;
import app.ui.Typography;

/**
 * Square gauge dial. Bitmaps and the face are built on the first draw after a size change, and
 * rebuilt when the skin preference changes variant.
 */
public abstract class ClockView extends android.view.View implements PrefValue.ChangeListener
{
	protected ClockFace face;
	protected FaceStyle style;
	protected AnimatedGauge gauge;
	Bitmap dialBitmap, handBitmap;
	protected Rect bounds = null;
	protected boolean initialized = false;

	Paint labelPaint = new Paint();
	Paint upperPaint = new Paint();
	Paint lowerPaint = new Paint();

	Paint ringPaint = new Paint();

	View.OnClickListener clickListener;
	Rect touchBounds;

	/**
	 * Static, so every instance shares it. Each constructor resets it to false, and onDraw then
	 * shows the lower text rather than the upper.
	 */
	protected static boolean showUpperText = false;

	private Point labelPoint = null;
	private Point handPoint = null;
	private Point lowerPoint = null;

	protected abstract Point computeLabelPoint(FaceStyle style, Rect ifcBounds_capped);
	protected abstract Point computeLowerPoint(FaceStyle style, Rect ifcBounds_capped);

	protected abstract Bitmap createHandBitmap(FaceStyle style, Rect ifcBounds_capped);
	protected abstract Bitmap createDialBitmap(FaceStyle style, Rect ifcBounds_capped);

	protected abstract void prepareStyle(FaceStyle style, Rect ifcBounds_capped);
	protected abstract void drawForeground(Canvas canvas);

	private void initLayout()
	{
		labelPaint.setTextSize(bounds.width() * 0.05f);
		upperPaint.setTextSize(bounds.width() * 0.05f);
		lowerPaint.setTextSize(bounds.width() * 0.12f);

		// Taps count only in the middle 60% of the square, e.g. 100 to 400 on a 500 px view.
		touchBounds=new Rect((int)(bounds.width()*0.2),(int)(bounds.width()*0.2),(int)(bounds.width()*0.8),(int)(bounds.width()*0.8));
		// The bitmaps and anchor points must exist before onDraw uses them, and createFace needs
		// the bounds set by onLayout.
		loadBitmaps();
		createFace();

		initialized = true;
	}
	public ClockView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		showUpperText = false;
		// bounds is still null here, so setStyle only stores the style without building bitmaps.
		setStyle(new FaceStyle(PrefRegistry.GeneralPrefs.skin.getValue()));

		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setAntiAlias(true);
		labelPaint.setTypeface(Typography.getDefaultTypeface());

		upperPaint.setColor(0xffffffff);
		upperPaint.setTextAlign(Paint.Align.CENTER);
		upperPaint.setAntiAlias(true);
		upperPaint.setTypeface(Typography.getDefaultTypeface());

		lowerPaint.setColor(0xffffffff);
		lowerPaint.setAntiAlias(true);
		lowerPaint.setTextAlign(Paint.Align.RIGHT);
		lowerPaint.setTypeface(Typography.getSecondaryTypeface());
	}
	private void loadBitmaps() {
		if (style != null && bounds != null) {
			prepareStyle(style, bounds);

			dialBitmap = createDialBitmap(style, bounds);
			handBitmap = createHandBitmap(style, bounds);

			// This top-left corner centers the hand bitmap on the dial, so rotating about the
			// center turns the hand in place.
			handPoint = new Point(bounds.centerX() - handBitmap.getWidth() / 2,
					bounds.centerY() - handBitmap.getHeight() / 2);

			labelPoint = computeLabelPoint(style, bounds);
			lowerPoint = computeLowerPoint(style, bounds);

			labelPaint.setColor(style.getTextColor());
		} else {
			// Throwing null raises a NullPointerException, so the caller fails when style or
			// bounds is missing.
			throw null;
		}
	}
	protected void createFace() {
		if (style != null && bounds != null)
			face = new ClockFace(getContext(), style, bounds, gauge);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		PrefRegistry.GeneralPrefs.skin.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		PrefRegistry.GeneralPrefs.skin.removeListener(this);

		// Frees the face bitmap if face was created.
		if (face != null)
			face.recycleFace();
		face = null;
		// With initialized false, onDraw rebuilds the face and bitmaps if the view is drawn again.
		initialized = false;

		dialBitmap = null;
		handBitmap = null;
	}

	@Override
	final protected void onDraw(final Canvas canvas)
	{
		// Nothing is drawn before the first layout or before a gauge is set.
		if (bounds == null || gauge == null) return;

		if (!initialized)
			initLayout();

		canvas.drawBitmap(dialBitmap, 0, 0, null);

		canvas.drawText(gauge.getCenterText(), labelPoint.x, labelPoint.y, labelPaint);

		// compute the strings at most every 100 ms, not on every frame
		if (System.currentTimeMillis() - lastUpdate > 100) {
			lastUpdate = System.currentTimeMillis();
			upperValue = gauge.getUpperText();
			lowerValue = gauge.getLowerText();
		}

		if (!showUpperText) {
			canvas.drawText(lowerValue, lowerPoint.x, lowerPoint.y, lowerPaint);
		} else {
			canvas.drawText(upperValue, lowerPoint.x, lowerPoint.y, lowerPaint);
		}

		// The face bitmap goes over the dial and the texts, and the ticks and the hand go above
		// it.
		face.drawFace(canvas);
		face.drawTicks(canvas, gauge.getPositions());

		final double progress = gauge.getProgress();

		canvas.save();
		// Maps progress 0..1 onto the face arc, e.g. progress 0.5 with center angle 0 gives -110 +
		// 0.5 * 220 = 0 degrees.
		canvas.rotate((float) (face.startAngle + progress * face.sweep), bounds.centerX(), bounds.centerY());
		canvas.drawBitmap(handBitmap, handPoint.x, handPoint.y, null);
		canvas.restore();

		drawForeground(canvas);


		// Requests the next draw at once, so the view animates continuously while visible.
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Takes the largest square that fits the laid-out size, anchored at the top-left corner.
		final int minimum = Math.min(
						Math.abs(right - left),
						Math.abs(top - bottom));

		bounds = new Rect(0, 0, minimum, minimum);

		// Only a changed size or position marks the layout stale, so an unchanged layout keeps its
		// bitmaps.
		if (changed) {
			initialized = false;
		}
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		// When both sides are only capped, the view becomes a square of 60% of the width, limited
		// by the height. For example, 1000 by 800 gives 600 by 600, and 1000 by 500 gives 500 by
		// 500.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
		{
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = (int) (w * 0.6);

			h = Math.min(MeasureSpec.getSize(heightMeasureSpec),h);
			setMeasuredDimension(h,h);
			return;
		}
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Consuming every event inside the area, not just ACTION_UP, keeps the rest of the gesture
		// coming to this view. The sound and the click fire on release only.
		if(touchBounds.contains(x, y))
		{
			if(event.getActionMasked()==MotionEvent.ACTION_UP)
			{
				SoundPlayer.playClick();
				clickListener.onClick(this);
			}

			return true;
		}
		return false;
	}
	@Override
	public void onChanged(PrefValue jpref) {
		if (jpref.equals(PrefRegistry.GeneralPrefs.skin))
		{
			setStyle(new FaceStyle(PrefRegistry.GeneralPrefs.skin.getValue()));
		}
	}

	public void setDatenTyp(AnimatedGauge jmodel)
	{
		gauge = jmodel;
		// A new gauge needs a new face because the tick count and labels come from the gauge.
		// Resetting lastUpdate makes the next draw refresh the texts at once.
		createFace();
		lastUpdate = 0;
	}

	public void setOnZifferblattClickedListener(View.OnClickListener jocl)
	{
		clickListener = jocl;
	}

	public void setStyle(final FaceStyle jstyle)
	{
		// Rebuilds only when the variant number differs, so an equal skin value does no work.
		if (style == null || style.getVariant() != jstyle.getVariant())
		{
			style = jstyle;

			// Before the first layout only the style is stored, and initLayout builds the bitmaps
			// later.
			if (bounds == null) return;

			loadBitmaps();
			createFace();
		}
	}


	long lastUpdate = 0;
	String upperValue = "0";
	String lowerValue = "0";
}
