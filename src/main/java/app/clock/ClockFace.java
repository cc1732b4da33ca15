/*
 * Prerenders a gauge's static face into one bitmap and paints the live tick ring over it. The
 * constructor takes the tick count from the gauge's face type and fixes a 220-degree arc around
 * the given center angle. It then draws the optional ring arc, the rotated overlay and mark
 * bitmap, and the gauge's labels spread evenly along the arc. drawFace blits that bitmap, and
 * drawTicks colors the ticks from the three normalized positions the gauge reports. After
 * recycleFace frees the bitmap, drawFace draws nothing.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.ui.Typography;

public class ClockFace
{
	public enum FaceType {
		zwei_sieben,
		drei_sieben,
		vier_sieben,
		zwei_acht,
		drei_acht,
		vier_acht,
		}

	FaceStyle style;
	Bitmap faceBitmap;
	Context context;
	Rect bounds;
	Rect tickBounds;
	protected int tickCount;
	public float startAngle;
	public float endAngle;
	public float sweep;
	AnimatedGauge model;
	private Paint textPaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint arcPaint = new Paint();
	float inset = 0.03f;

	public ClockFace(Context context, FaceStyle style, Rect bounds, AnimatedGauge jmodel){
		this(context, style, bounds, jmodel,0);
	}

	public ClockFace(Context context, FaceStyle style, Rect bounds, AnimatedGauge jmodel,float angle)
	{
		this.context = context;
		this.style = style;
		this.bounds = bounds;
		model = jmodel;

		setTickCount(model.getFaceType());

		textPaint.setTypeface(Typography.getBoldTypeface());
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		fillPaint.setColor(0xffa00000);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		strokePaint.setColor(0xffffff00);
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		arcPaint.setColor(0xffffffff);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);
		arcPaint.setStrokeCap(Paint.Cap.BUTT);

		textPaint.setColor(style.getTextColor());
		// Label text height is 4.5% of the face height, e.g. 27 px on a 600 px face.
		textPaint.setTextSize(bounds.height() * 0.045f);

		// The angles must be set before the arc and the labels below, which read startAngle, sweep
		// and endAngle.
		setCenterAngle(angle);

		final Bitmap src = style.loadFaceMarks(context, bounds.width(), bounds.height(), model.getFaceType());
		// copy source bitmap into a new bitmap of the same size
		Bitmap bmDest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmDest);
		c.save();

		// Only the standard variant gets the white ring. It sits 8.9% of the width inside each
		// edge and is stroked 5% of the width thick.
		if (style.isNeutral()) {
			final float circleSize = bounds.width() * 0.089f;
			RectF circle = new RectF(bounds.left + circleSize,
				bounds.top + circleSize,
				bounds.right - circleSize,
				bounds.bottom - circleSize);

			arcPaint.setStrokeWidth(bounds.width() * 0.05f);
			// drawArc counts angles clockwise from three o'clock while the dial counts from north,
			// hence the 90-degree shift. The extra 2 degrees make the arc extend past each end of
			// the dial.
			c.drawArc(circle,
				startAngle - 90 - 2,
				sweep + 4, false,
				arcPaint);
		}

		// The rotation applies only to the overlay and the marks. restore undoes it before the
		// labels, which already carry the angle through startAngle.
		c.rotate(angle, bounds.centerX(), bounds.centerY());

		drawOverlay(c, this.bounds);

		c.drawBitmap(src, 0, 0, null);
		c.restore();

		String[] labels = model.getLabels();

		if (labels != null)
		{
			int l = labels.length;
			// Labels sit at equal steps from startAngle to endAngle. Five labels on an unrotated
			// dial get 55-degree steps, at -110, -55, 0, 55 and 110.
			double ld = (endAngle - startAngle) / (l - 1);
			Rect r= new Rect();
			// The height of the digit zero is used to center every label vertically.
			textPaint.getTextBounds("0", 0, 1, r);

			float height = r.height();

			float marginBig = bounds.height() * 0.5f;

			float labelRadius = marginBig * style.getRingRatio();

			float offset = style.getShadowOffset();

			// tickBounds is one tick in the twelve o'clock position, twice the marker size of the
			// width wide. It lies between 4.5% and 6.5% of the height from the top, plus the
			// style's shadow offset, and drawTicks rotates the canvas to place each copy.
			tickBounds = new Rect(
				(int) (bounds.centerX() - bounds.width() * style.getMarkerSize(model.getFaceType())),
				(int) (bounds.top + bounds.height() * (offset+0.045f)),
				(int) (bounds.centerX() + bounds.width() * style.getMarkerSize(model.getFaceType())),
				(int) (bounds.top + bounds.height() * (offset+0.065f))
			);

			for (int i = 0 ; i < l; i++)
			{
				final double angle1 = startAngle + i * ld;

				float halfWidth = 0.5f * textPaint.measureText(labels[i]);

				// Angle 0 points up, so sin gives the horizontal offset and cos the upward one.
				// Pulling the radius in by half the text width or height keeps wide labels inside
				// the ring.
				int x = (int) (bounds.centerX() + ((double) labelRadius - halfWidth) * Math.sin(Math.toRadians(angle1)));
				int y = (int) (bounds.centerY() - ((double) labelRadius - height / 2) * Math.cos(Math.toRadians(angle1)));

				c.drawText(labels[i], x, y + height / 2, textPaint);
			}
		}

		faceBitmap = bmDest;
	}

	public void recycleFace() {
		Bitmap b = faceBitmap;
		faceBitmap = null;
		b.recycle();
	}

	/** override for special cases. **/
	protected void drawOverlay(Canvas canvas, Rect ifcBounds_capped) {
	}

	/**
	 * positions holds the low extreme, the current value and the high extreme, each normalized to
	 * 0..1.
	 */
	void drawTicks(final Canvas canvas, final double[] positions) {
		if (bounds == null || model == null || tickBounds == null) return;

		int activeColor = style.getHandColor();
		int extremeColor = model.isMirrored() ? activeColor : style.getAccentColor();
		int inactiveColor = style.getBorderColor();
		int i, l, h;

		// positions tranformed into tick indices
		i = (int) Math.round(positions[0] * tickCount);
		l = (int) Math.round(positions[1] * tickCount);
		h = (int) Math.round(positions[2] * tickCount);

		// Non-standard styles draw only the span between the extremes, so nothing is drawn once
		// all three fall on the same tick.
		if (!style.isDefault() && (i == l && l == h)) {
			return;
		}

		// angular length of a single tick
		double tickSweep = sweep / tickCount;

		int centerX = bounds.centerX();
		int centerY = bounds.centerY();

		canvas.save();

		// we start in the "north"
		canvas.rotate((float) (startAngle - 0.5 * tickSweep), centerX, centerY);

		if (style.isDefault()) {
			for (int j = 0; j < tickCount; j++) {
				canvas.rotate((float) tickSweep, centerX, centerY);

				// With the example indices, ticks 0-3 and 17-20 get the border color, 4-10 the
				// extreme color and 11-16 the hand color.
				if (j < i || j >= h) {
					fillPaint.setColor(inactiveColor);
				} else if (j < l) {
					fillPaint.setColor(extremeColor);
				} else {
					fillPaint.setColor(activeColor);
				}

				canvas.drawRect(tickBounds, fillPaint);
			}
		} else {
			// Skips ahead to tick i, so the loop below draws only ticks i to h - 1.
			canvas.rotate((float) (i * tickSweep), centerX, centerY);

			for (; i < h; i++) {
				canvas.rotate((float) tickSweep, centerX, centerY);

				if (i < l) {
					fillPaint.setColor(extremeColor);
				} else {
					fillPaint.setColor(activeColor);
				}

				canvas.drawRect(tickBounds, fillPaint);
			}
		}

		canvas.restore();
	}

	public void drawFace(final Canvas canvas)
	{
		if (faceBitmap == null)
			return;

		canvas.drawBitmap(faceBitmap, 0, 0, null);
	}

	public void setTickCount(FaceType jtt) {
		switch (jtt) {
			case zwei_sieben: default:
				tickCount = 21;
				break;
			case drei_sieben:
				tickCount = 28;
				break;
			case vier_sieben:
				tickCount = 35;
				break;
			case zwei_acht:
				tickCount = 24;
				break;
			case drei_acht:
				tickCount = 32;
				break;
			case vier_acht:
				tickCount = 40;
				break;
		}
	}

	/**
	 * Sweep is always 220 degrees. A center angle of 0 gives -110 to 110, with 0 pointing straight
	 * up.
	 */
	public void setCenterAngle(float round) {
		// the dial spans 110 degrees to each side of the center angle
		startAngle = -110f+round;
		endAngle = +110f+round;
		sweep = endAngle - startAngle;
	}
}
