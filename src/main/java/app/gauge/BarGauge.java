/*
 * Draws a horizontal segmented bar meter with a numeric readout in a box right of screen center,
 * lit from the left in proportion to a signed value. The constructor lays out the box and one
 * rectangle per segment from the shared sizes that GaugeBase sets in its constructor, so super
 * must run first. setValue stores the value. drawBars, called each frame, picks negative or
 * positive shading, lights that many segments and draws the formatted value with its unit.
 */
package app.gauge;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import app.application.BaseApplication;

public class BarGauge extends GaugeBase {

    /**
     * Width of barArea; drawBars uses half of it as the text anchor's offset from bounds.left.
     */
    private final int barAreaWidth;
    private final Rect bounds;
    private final Rect[] segments;
    private final Rect barArea;
    private final Paint positivePaint;
    private final Paint negativePaint;
    private final Paint neutralPaint;
    private final Paint leftLabelPaint;
    private final Paint rightLabelPaint;
    private final Paint centerLabelPaint;
    private final int segmentCount;
    float value;

    public BarGauge(int parentWidth, int parentHeight) {
        super(parentWidth, parentHeight);
        // Spans from 21% of the width right of center to the right screen edge, and vertically
        // from rectTop to labelY.
        bounds = new Rect((int) (centerX + screenWidth * 0.2100f), rectTop, screenWidth, labelY);
        int areaLeft = (int) (centerX + screenWidth * 0.2200f);
        // The bar takes the lower part of bounds, from a tenth of the height below the vertical
        // center to a tenth above the bottom, which leaves the upper half for text.
        int areaTop = bounds.height() / 10 + bounds.centerY();
        int areaRight = (int) (screenWidth * 0.99f);
        int areaBottom = bounds.bottom - bounds.height() / 10;
        barArea = new Rect(areaLeft, areaTop, areaRight, areaBottom);
        barAreaWidth = barArea.width();
        leftLabelPaint = new Paint(titlePaint);
        leftLabelPaint.setTextAlign(Paint.Align.LEFT);
        rightLabelPaint = new Paint(labelPaint);
        rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
        centerLabelPaint = new Paint(labelPaint);
        centerLabelPaint.setTextAlign(Paint.Align.CENTER);
        positivePaint = new Paint();
        // All three gradients run vertically over barArea's height at a fixed x, and CLAMP keeps
        // the end colors past either edge.
        positivePaint.setShader(new LinearGradient(barArea.left, barArea.top, barArea.left, barArea
                .bottom, 0xff87a400, 0xff263a00, Shader.TileMode.CLAMP));
        negativePaint = new Paint();
        negativePaint.setShader(new LinearGradient(
                barArea.left, barArea.top,
                barArea.left, barArea.bottom,
                0xffcd0000, 0xff5b0000, Shader.TileMode.CLAMP));
        neutralPaint = new Paint();
        neutralPaint.setStyle(Paint.Style.FILL);
        neutralPaint.setShader(new LinearGradient(
                barArea.left, barArea.top,
                barArea.left, barArea.bottom,
                0xffc0c0c0, 0xff707070, Shader.TileMode.CLAMP));
        int segmentWidth = (int) (screenWidth * 0.0050f);
        int segmentTop = bounds.height() / 10 + bounds.centerY();
        int segmentBottom = bounds.bottom - bounds.height() / 10;
        // Segments fill 27% of the screen width at one segment plus one gap each. Example for a
        // width of 1000: segment 5 px, gap (int) 2.5 = 2 px, so 270 / 7 = 38 segments. The divisor
        // is non-zero only for a width of at least 200, where the segment width reaches 1.
        segmentCount = (int) (screenWidth * 0.2700f) / ((int) (screenWidth * 0.0025f) +
                segmentWidth);
        segments = new Rect[segmentCount];
        for (int i = 0; i < segmentCount; i++) {
            int spaceBetweenSegments = 0 + (int) (screenWidth * 0.0025f);
            // Segment i starts at barArea's left edge plus i steps of gap plus width. With width
            // 1000 and centerX 500 that is 720 + 7i, so the last of 38 segments ends at 984,
            // inside barArea's right edge of 990.
            segments[i] = new Rect(
                    (int) (centerX + screenWidth * 0.2200f) + (spaceBetweenSegments + segmentWidth) *
                            i,
                    segmentTop,
                    (int) (centerX + screenWidth * 0.2200f) + (spaceBetweenSegments + segmentWidth) *
                            i + segmentWidth,
                    segmentBottom);
        }
    }

    public void drawBars(Canvas canvas) {
        // The translucent shadow fill goes first so segments and text draw over it.
        canvas.drawRect(bounds, shadowPaint);

        float snapCommandedValue;
        Paint barGaugePaint;
        // Zero and below use a scale of 10 for a full bar, and values above zero use a scale of 6.
        // Example with 38 segments: 3 gives 3 / 6 * 38 = 19 lit, -5 gives 19 lit, and 0 gives
        // none.
        if (value <= 0.0f) {
            snapCommandedValue = -value / 10.0f * segmentCount;
            barGaugePaint = negativePaint;
        } else {
            snapCommandedValue = value / 6.0f * segmentCount;
            barGaugePaint = positivePaint;
        }

        // Truncation drops partial segments. A value beyond the scale asks for more lit segments
        // than exist, and the loop bound then lights all of them.
        int litSegments = (int) snapCommandedValue;
        for (int i = 0; i < segmentCount; i++) {
            if (i < litSegments) {
                canvas.drawRect(segments[i], barGaugePaint);
            } else {
                canvas.drawRect(segments[i], neutralPaint);
            }
        }
        // The number is left-aligned, starting half the bar width in from the box's left edge, on
        // the box's vertical center.
        String accelMain = BaseApplication.getVehicleProfile().acceleration.formatAcceleration(value);
        canvas.drawText(accelMain, bounds.left + barAreaWidth * 0.5f, bounds.centerY(),
                leftLabelPaint);
        String accelLabel = BaseApplication.getVehicleProfile().acceleration.accelerationUnit();

        // The unit is right-aligned so it ends two padding widths left of where the number begins,
        // which places it just before the number on the same baseline.
        float textPadding = padding;
        canvas.drawText(accelLabel, bounds.left + barAreaWidth * 0.5f - padding -
                textPadding, bounds.centerY(), rightLabelPaint);
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Only stores the value; nothing changes on screen until the next drawBars call.
     */
    public void setValue(float v) {
        value = v;
    }
}
