/*
 * Draws one gauge item as a round dial with a 220-degree filled arc, a title, a value and a unit
 * line. Normal items take values from onDeviceFound and items reporting isSpecial from
 * onDeviceLost; each valid value is normalized, smoothed by the moving average and stored with its
 * timestamp in the sample buffer. onDraw reads that buffer at the current time minus a measured
 * offset to set the arc sweep. onLayout computes all geometry and text sizes, and onDraw draws
 * nothing until it has run.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.bluetooth.DeviceListener;
import app.gauge3.GaugeItem;
import app.link.FloatSampleBuffer;
import app.obd.VehicleReading;
import res.ResColors;
import res.Strings;
import app.stats.MovingAverage;
import app.ui.Typography;

public class MultiView extends View implements DeviceListener {
	Paint fillPaint = new Paint();
	Paint strokePaint = new Paint();
	String titleText = "";
	String unitText = "";
	String valueText = "";
	float startAngle, startOffset = (float)Math.random();
	Paint titlePaint, valuePaint, unitPaint;
	Paint backgroundPaint = new Paint();
	Paint rimPaint = new Paint();
	Paint shadowPaint = new Paint();
	Rect bounds;
	Point center;
	Path dialPath, arcPath = new Path();
	RectF outerBounds, innerBounds;
	float outerRadius, innerRadius;
	/**
	 * A window of 1 averages nothing until setMittelung replaces it.
	 */
	MovingAverage averager = new MovingAverage(1);
	boolean firstSample = true;
	long firstTime = -1, lastDrawTime, animationStart = -1;
	FloatSampleBuffer animator = new FloatSampleBuffer(30);
	int needleColor;
	GaugeItem dataType;

	public MultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		needleColor = context.getResources().getColor(ResColors.accentColor);
		// The same start as the -200 degree arcs in onLayout and onDraw.
		startAngle = (float) Math.toRadians(-200F);
		Paint hint = new Paint();
		hint.setColor(Color.WHITE);
		hint.setTextAlign(Paint.Align.CENTER);
		hint.setAntiAlias(true);
		titlePaint = new Paint(hint);
		titlePaint.setTypeface(Typography.getSecondaryTypeface());
		unitPaint = new Paint(hint);
		unitPaint.setTypeface(Typography.getSecondaryTypeface());
		valuePaint = new Paint(hint);
		valuePaint.setTypeface(Typography.getSecondaryTypeface());
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.LTGRAY);
	}

	void reset() {
		// Clearing these makes addSample skip a sample and measure the playback offset again for
		// the next readings.
		firstTime = -1;
		animationStart = -1;
		animator.clear();
		firstSample = true;
		averager.reset();
		valueText = "-";
		if (dataType != null)
			dataType.reset();
	}

	@Override public void onDeviceFound(VehicleReading reading) {
		if (dataType != null && !dataType.isSpecial()) {
			double val = dataType.readValue(reading);
			// NaN and -1000 readings are skipped, leaving the previous value and text on screen.
			if (!Double.isNaN(val) && (val != -1000)) {
				dataType.setValue(val);
				valueText = dataType.getLowerText();
				addSample(dataType.normalize(val), reading.getTimestamp());
			}
		}
	}

	@Override public void onDeviceLost(VehicleReading reading) {
		if (dataType != null && dataType.isSpecial()) {
			double val = dataType.readValue(reading);
			if (!Double.isNaN(val) && (val != -1000)) {
				dataType.setValue(val);
				valueText = dataType.getLowerText();
				addSample(dataType.normalize(val), reading.getTimestamp());
			}
		}
	}

	void addSample(double val, long time) {
		// the very first sample is skipped
		if (firstSample) {
			firstSample = false;
			return;
		}

		// For normal items the second sample sets firstTime and the third sets the offset;
		// firstTime 10000 and a third sample at 10400 give 450 ms, while special items use a fixed
		// 200 ms.
		if (animationStart < 0) {
			if (dataType.isSpecial())
				animationStart = 200;
			else if (firstTime < 0)
				firstTime = time;
			else
				animationStart = (time - firstTime) + 50;
		}
		averager.add((float) val);
		// The smoothed value, not the raw one, goes into the playback buffer.
		animator.add(averager.average(), time);
	}


	/**
	 * Replacing the averager discards its collected samples.
	 */
	void setMittelung(int avgSize) {averager = new MovingAverage(avgSize);}

	float getDrawPC() {
		// Until the offset is known the arc stays empty.
		if (animationStart < 0)
			return 0;
		long timeSinceUpdate = System.currentTimeMillis() - animationStart;
		// The buffer is read at the current time minus the offset, so the arc shows the value from
		// that long ago.
		float v = animator.sampleAt(timeSinceUpdate);
		if (Float.isNaN(v))
			v = 0;
		return v;
	}

	@Override protected void onDraw(Canvas canvas) {
		if (bounds == null)
			return;
		lastDrawTime = System.currentTimeMillis();
		canvas.drawCircle(center.x, center.y, bounds.width()/2, backgroundPaint);
		if (dataType != null) {
			valueText = dataType.getLowerText();
			// A drawn fraction of 0.5 gives a sweep of 110 degrees.
			float sweep = getDrawPC() * 220;
			arcPath.rewind();
			// The path goes from the inner to the outer radius at the start angle, along the outer
			// arc, back in at the end angle and back along the inner arc, which encloses a ring
			// segment.
			arcPath.moveTo((float) (center.x + innerRadius * Math.cos(startAngle)),(float) (center.y + innerRadius * Math.sin(startAngle)));
			arcPath.lineTo((float) (center.x + outerRadius * Math.cos(startAngle)), (float) (center.y + outerRadius*Math.sin(startAngle)));
			arcPath.arcTo(outerBounds, -200, sweep);
			float endAngle = -200+sweep;
			double radians = Math.toRadians(endAngle);
			arcPath.lineTo((float) (center.x + innerRadius * Math.cos(radians)), (float) (center.y + innerRadius * Math.sin(radians)));
			arcPath.arcTo(innerBounds, endAngle, -sweep);
			fillPaint.setColor(0xFF404040);
			// The grey full-range track is drawn first so the colored arc covers it.
			canvas.drawPath(dialPath, fillPaint);
			fillPaint.setColor(needleColor);
			canvas.drawPath(arcPath, fillPaint);
		}

		canvas.drawCircle(center.x, center.y, bounds.width()*.495f, strokePaint);
		canvas.drawCircle(center.x, center.y, bounds.width()/2+1, rimPaint);
		canvas.drawText(titleText, center.x, bounds.height()*.24f, titlePaint);
		if (dataType != null)
			canvas.drawText(valueText, center.x, bounds.height()*.58f, valuePaint);
		else
			canvas.drawText("\u2010", center.x, bounds.height()*.58f, valuePaint);

		canvas.drawText(unitText, center.x, bounds.height()*.75f, unitPaint);
	}

	@Override protected void onLayout(boolean isLayoutRequest, int left, int top, int right, int bottom) {
		super.onLayout(isLayoutRequest, left, top, right, bottom);
		// Bounds start at 0,0 because drawing uses view-local coordinates.
		bounds = new Rect(0, 0, right-left, bottom-top);
		center = new Point(bounds.centerX(), bounds.centerY());
		// Radii come from the height while the circles use the width, which assumes a square view;
		// for height 400 the ring runs from 164 to 198.
		float innerRadius = bounds.height() * .41f;
		float outerRadius = bounds.height() * .495f;
		strokePaint.setStrokeWidth(bounds.height()*0.01f);
		this.innerRadius = innerRadius;
		this.outerRadius = outerRadius;
		outerBounds = new RectF(center.x-outerRadius, center.y-outerRadius, center.x+outerRadius, center.y+outerRadius);
		innerBounds = new RectF(center.x-innerRadius, center.y-innerRadius, center.x+innerRadius, center.y+innerRadius);
		dialPath = new Path();
		dialPath.moveTo((float) (center.x + innerRadius * Math.cos(startAngle)),(float) (center.y + innerRadius * Math.sin(startAngle)));
		dialPath.lineTo((float) (center.x + outerRadius * Math.cos(startAngle)), (float) (center.y + outerRadius*Math.sin(startAngle)));
		// Canvas angles run clockwise from three o'clock, so -200 to +20 leaves a 140-degree gap
		// at the bottom.
		dialPath.arcTo(outerBounds, -200F, 220F);
		double radians = Math.toRadians(20);
		dialPath.lineTo((float) (center.x + innerRadius * Math.cos(radians)), (float) (center.y + innerRadius * Math.sin(radians)));
		dialPath.arcTo(innerBounds, 20F, -220F);

		titlePaint.setTextSize(bounds.height() * 0.075F);
		unitPaint.setTextSize(bounds.height() * 0.08F);
		valuePaint.setTextSize(bounds.height() * 0.3F);
		float[] posarray = {0.5f, 1f};
		int[] colorarray = {0xFF000000, 0xFF444444};
		// Background fades from black over the lower half to dark grey at the top.
		Shader s = new LinearGradient(bounds.centerX(), bounds.bottom, bounds.centerX(), bounds.top, colorarray, posarray, Shader.TileMode.CLAMP);
		backgroundPaint.setShader(s);
		colorarray = new int[]{Color.argb(230, 0, 0, 0), Color.argb(0, 0, 0, 0), Color.argb(0, 0, 0, 0), Color.argb(205, 0, 0, 0)};
		posarray = new float[]{0.05F, 0.45F, 0.55F, 1};
		// The repeating diagonal gradient darkens two opposite edges of the rim and leaves the
		// middle clear.
		s = new LinearGradient(bounds.left, bounds.bottom, bounds.right, bounds.top, colorarray, posarray, Shader.TileMode.REPEAT);
		rimPaint.setShader(s);

	}

	public void setDataType(GaugeItem dataType) {
		this.dataType = dataType;
		// A null item or type 0 counts as no selection, and the stored item is cleared.
		if (dataType == null || dataType.getType() == 0) {
			unitText = getContext().getString(Strings.noValue);
			titleText = "";
			this.dataType = null;
		} else {
			this.dataType.setWindow(1);
			// The top line shows the item's center text and the bottom line its title.
			unitText = this.dataType.getTitle();
			titleText = this.dataType.getCenterText();
		}
		invalidate();
	}

}
