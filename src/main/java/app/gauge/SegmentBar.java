/*
 * Draws a horizontal row of equal segment rectangles with a text readout, sized as fractions of
 * the screen. The constructor lays out the segments and two vertical gradient paints. Each
 * subclass turns a raw value into a fill fraction, value divided by its maxValue, and two label
 * strings, then passes them to setReadout. drawSegments fills the first fraction times
 * segmentCount segments and paints the rest as empty. The subclasses differ only in which
 * vehicle-profile formatter makes the labels.
 */
package app.gauge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import app.application.BaseApplication;
import app.overlay.Colors;

public abstract class SegmentBar extends GaugeBase {
    int segmentCount;
    Rect[] segments;
    private final Rect bounds;
    /**
     * Same coordinates as bounds but a separate object; getTouchBounds returns it for hit testing.
     */
    private final Rect touchBounds;
    private final int barWidth;
    private final Paint labelPaint3;
    private final Paint unitPaint;
    private final Paint emptyPaint;
    private final Paint filledPaint;
    private float fillFraction;
    private String primaryLabel;
    private String secondaryLabel;

    public SegmentBar(int width, int height) {
        super(width, height);
        bounds = new Rect(0, rectTop, (int) (centerX - screenWidth * 0.21f), labelY);
        touchBounds = new Rect(0, rectTop, (int) (centerX - screenWidth * 0.21f), labelY);
        barWidth = bounds.right - bounds.left - padding;
        labelPaint3 = new Paint(titlePaint);
        labelPaint3.setTextAlign(Paint.Align.LEFT);
        unitPaint = new Paint(labelPaint);
        unitPaint.setTextAlign(Paint.Align.RIGHT);

        // For screenWidth 1000: segmentWidth 5, pitch 2 + 5 = 7, count 270 / 7 = 38, and segment i
        // spans x 10 + 7i to 15 + 7i.
        int segmentWidth = (int) (screenWidth * 0.005f);
        // Segments fill the lower half of bounds: from a tenth of its height below the centre to a
        // tenth above the bottom.
        int segtop = bounds.centerY() + bounds.height() / 10;
        int segbot = bounds.bottom - bounds.height() / 10;
        int segmentPitch = (int)(screenWidth * 0.0025f) + segmentWidth;
        segmentCount = (int) (screenWidth * 0.27f) / segmentPitch;
        segments = new Rect[segmentCount];
        for(int i = 0; i < segmentCount; i++)
            segments[i] = new Rect(i * segmentPitch + (int)(screenWidth * 0.01f),
                    segtop,
                    i * segmentPitch + (int)(screenWidth * 0.01f) + segmentWidth,
                    segbot);
        filledPaint = new Paint();
        filledPaint.setStyle(Paint.Style.FILL);
        Resources res = BaseApplication.getAppContext().getResources();
        // Both gradients run from segtop to segbot and clamp, so every segment gets the same
        // top-to-bottom shading.
        filledPaint.setShader(new LinearGradient(0, segtop, 0, segbot,
                res.getColor(Colors.primary), res.getColor(Colors.secondary), Shader.TileMode.CLAMP));
        emptyPaint = new Paint();
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setShader(new LinearGradient(0, segtop, 0, segbot,
                0xFFC0C0C0, 0xFF707070, Shader.TileMode.CLAMP));
    }

    public abstract void setValue(float value);

    /**
     * Fractions above 1 are capped. Negative fractions are not capped, but they truncate to zero
     * or fewer active segments, so all segments are drawn empty.
     */
    public void setReadout(float fraction, String primary, String secondary) {
        fillFraction = fraction;
        if(fillFraction > 1f)
            fillFraction = 1f;
        primaryLabel = primary;
        secondaryLabel = secondary;
    }

    public void drawSegments(Canvas canvas) {
        canvas.drawRect(bounds, shadowPaint);
        // For fraction 0.5 and 38 segments, (int) 19.0 gives 19 filled segments.
        int activeSegments = (int) (fillFraction*segmentCount);
        for (int i = 0; i < segmentCount; i++) {
            if(i < activeSegments)
                canvas.drawRect(segments[i], filledPaint);
            else
                canvas.drawRect(segments[i], emptyPaint);
        }
        // The value starts at half the bar width and the unit ends two paddings left of that,
        // leaving a gap between them.
        canvas.drawText(primaryLabel, barWidth * 0.5f, bounds.centerY(), labelPaint3);
        canvas.drawText(secondaryLabel, barWidth * 0.5f - padding - padding, bounds.centerY(), unitPaint);
    }

    public Rect getTouchBounds() {
        return touchBounds;
    }

    public static class GradedSegmentBar extends SegmentBar {
        private int maxValue;

        public GradedSegmentBar(int width, int height, int maxNm) {
            super(width, height);
            maxValue = maxNm;
        }

        @Override
        public void drawSegments(Canvas canvas) {
            super.drawSegments(canvas);
        }

        @Override
        public void setValue(float value) {
            // Float division: a zero maxValue gives Infinity for a positive value, which is capped
            // to 1, or NaN for zero, which fills nothing. The labels come from the profile's rate
            // formatter and unit.
            super.setReadout(value/maxValue,
                    BaseApplication.getVehicleProfile().rate.formatValue(value),
                    BaseApplication.getVehicleProfile().rate.getUnit());
        }
    }

    public static class FormattedSegmentBar extends SegmentBar {
        private int maxValue;

        public FormattedSegmentBar(int width, int height, int maxNm) {
            super(width, height);
            maxValue = maxNm;
        }

        @Override
        public void drawSegments(Canvas canvas) {
            super.drawSegments(canvas);
        }

        @Override
        public void setValue(float value) {
            // Labels come from the profile's speed formatter and its label.
            super.setReadout(value/maxValue,
                    BaseApplication.getVehicleProfile().speed.formatValue(value),
                    BaseApplication.getVehicleProfile().speed.getLabel());
        }
    }

    public static class IntegerSegmentBar extends SegmentBar {
        private int maxValue;

        public IntegerSegmentBar(int width, int height, int maxt) {
            super(width, height);
            maxValue = maxt;
        }

        @Override
        public void drawSegments(Canvas canvas) {
            super.drawSegments(canvas);
        }

        @Override
        public void setValue(float value) {
            // The value is cut toward zero for the text, so 2999.7 shows as "2999"; the unit is
            // the temperature short unit.
            super.setReadout(value/maxValue,
                    Integer.toString((int) value),
                    BaseApplication.getVehicleProfile().temperature.getShortUnit());
        }
    }

    public static class UnitSegmentBar extends SegmentBar {
        private int maxValue;

        public UnitSegmentBar(int width, int height, int maxm) {
            super(width, height);
            maxValue = maxm;
        }

        @Override
        public void drawSegments(Canvas canvas) {
            super.drawSegments(canvas);
        }

        @Override
        public void setValue(float value) {
            // Labels come from the profile's altitude formatter and unit.
            super.setReadout(value/maxValue,
                    BaseApplication.getVehicleProfile().altitude.formatValue(value),
                    BaseApplication.getVehicleProfile().altitude.getUnit());
        }
    }

}
