/*
 * A custom view that draws a rounded track outline: two half-circle ends joined by straight top
 * and bottom edges, stroked with an embossed paint. onMeasure takes the full width and a tenth of
 * the given height. onLayout builds the rectangles, path and paints for the laid-out size and
 * requests a redraw. onDraw strokes the path once onLayout has created it.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSelector extends View
{
    Paint outlinePaint;
    Rect thumbRect;
    Rect trackRect; // gesamter Rahmen mit allem
    Path arrowPath;

    Paint highlightPaint;


	public MultiSelector(Context context,AttributeSet atts) {
		super(context,atts);
        // EmbossMaskFilter is not supported by hardware-accelerated drawing, so the view renders
        // in software.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);

	}


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first layout there is no path and nothing is drawn.
        if (arrowPath == null)
            return;

        canvas.drawPath(arrowPath, outlinePaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect finalRect = new Rect(0, 0, r-l, b-t);
        // The track is inset by 5% of the height on every side, e.g. height 100 gives a 5 px
        // margin and a 90 px high track.
        int abstand = (int) (0.05 * finalRect.height());

        trackRect = new Rect(finalRect.left + abstand, finalRect.top + abstand, finalRect.right - abstand,
                finalRect.bottom - abstand);
        // Spans from the track's center x to 1.5 times that coordinate, e.g. centerX 200 gives 200
        // to 300.
        thumbRect = new Rect(trackRect.centerX(), trackRect.top, (int) (1.5f * trackRect.centerX()), trackRect.bottom);


        arrowPath = new Path();

        // The left end is a square as tall as the track; the arc starts at 90 degrees (bottom) and
        // sweeps 180 degrees over the left side to the top.
        RectF oval1 = new RectF(trackRect.left, trackRect.top, trackRect.left + trackRect.height(), trackRect.bottom);
        arrowPath.moveTo(trackRect.left + trackRect.height(), trackRect.bottom);
        arrowPath.addArc(oval1, 90, 180);
        // The top edge runs to the top point of the right end, which lies half a height in from
        // the right edge.
        arrowPath.lineTo(trackRect.right - trackRect.height() / 2, trackRect.top);

        RectF oval2 = new RectF(trackRect.right - trackRect.height(), trackRect.top, trackRect.right, trackRect.bottom);
        // The right arc starts at 270 degrees (top) and sweeps 180 degrees over the right side to
        // the bottom.
        arrowPath.addArc(oval2, 270, 180);
        // The bottom edge closes the shape at the bottom point of the left arc.
        arrowPath.lineTo(trackRect.left + trackRect.height() / 2, trackRect.bottom);


        outlinePaint = new Paint();
        outlinePaint.setColor(0xff505050);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setAntiAlias(true);
        EmbossMaskFilter emb = new EmbossMaskFilter(new float[]{1f, 1f, 1f}, 0.9f, 15, 1);
        outlinePaint.setMaskFilter(emb);

        highlightPaint = new Paint();
        highlightPaint.setColor(0xffff0000);
        highlightPaint.setStyle(Paint.Style.FILL);
        EmbossMaskFilter embMa = new EmbossMaskFilter(new float[]{1f, -1f, 1f}, 0.9f, 15, 1);
        highlightPaint.setMaskFilter(embMa);



        invalidate();
    }

	@Override
	protected void onMeasure(int wms, int hms) {
       // Height is 10% of the spec size, whatever the spec mode, e.g. 1000 px gives 100 px.
       setMeasuredDimension(MeasureSpec.getSize(wms), (int) (0.1f * MeasureSpec.getSize(hms)));
    }

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return super.onTouchEvent(me);
	}

}
