/*
 * Base class for the dashboard gauges. The constructor lays out a gauge box, a color bar and three
 * label baselines from DashPainter's screen size. Subclasses paint through drawBar or
 * drawDefaultBar and map one recorded sample to a color in colorFor, mostly by way of
 * colorForFraction. The bar Paint and the default gradient are static and shared by all gauges.
 * contains hit-tests a point against the gauge box.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;
import app.overlay.Drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Base class for gauges showing an icon, a title and a color bar with scale labels.
 */
public abstract class Gauge {

    /**
     * Background drawable fetched from the app resources and fixed to the gauge box;
     * drawIconAndText paints it before the title.
     */
    private final Drawable icon;

    protected final int left;
    protected final int right;
    protected final int top;
    protected final int bottom;
    protected final int labelX;
    protected final int valueY;
    protected final int barLeft;
    protected final int barRight;
    protected final int barBottom;
    protected final int barTop;
    protected final int centerX;
    protected final int labelTop;
    protected final int labelBottom;
    protected final int labelMid;

    private static Paint barPaint;
    private static LinearGradient barGradient;

    protected final float fillRatio = 0.625f;
    protected final float borderRatio = 0.11f;

    public Gauge() {
        // Vertical bounds are taken from DashPainter.screenWidth and horizontal ones from
        // screenHeight. Every other coordinate below is derived from these four values.
        top = (int) (DashPainter.screenWidth * 0.195f);
        bottom = (int) (DashPainter.screenWidth * 0.820f);
        left = (int) (DashPainter.screenHeight * 0.885f);
        right = (int) (DashPainter.screenHeight * 0.995f);
        centerX = (right + left) / 2;
        labelX = (int) (left + DashPainter.screenHeight * 0.035);

        /* icon */
        Resources resources = BaseApplication.getAppContext().getResources();
        icon = resources.getDrawable(Drawables.gaugeBackground);
        icon.setBounds(left, top, right, bottom);

        /* color bar placement */
        barLeft = (int) (left + 0.015 * DashPainter.screenHeight);
        barRight = (int) (left + 0.030 * DashPainter.screenHeight);
        barBottom = (int) (bottom - 0.010 * DashPainter.screenHeight);
        barTop = (int) (top + 0.0625 * DashPainter.screenHeight);

        valueY = (int) (top + 0.066 * DashPainter.screenWidth);

        Paint labelPaint = DashPainter.labelPaint;
        // Paint.ascent() is negative, so labelTop lies one ascent below barTop and a label's top
        // lines up with the bar's top. labelBottom raises the baseline by the descent, so
        // descenders end at barBottom.
        labelTop = (int) (barTop - labelPaint.ascent());
        labelBottom = (int) (barBottom - labelPaint.descent());
        labelMid = (labelTop + labelBottom) / 2;

        if (barPaint == null)
            barPaint = new Paint();

        /* the default gradient is shared by all gauges and created only once */
        if (barGradient == null) {
            // The gradient uses the coordinates of the first gauge built and runs red at barTop,
            // yellow at the middle and green at barBottom.
            barGradient = new LinearGradient(barLeft, //
                    barTop, //
                    barLeft, //
                    barBottom, //
                    new int[] { 0xffcc3300, Color.YELLOW, 0xff336600 }, //
                    new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
        }
        // drawBar sets the shader again before each rectangle, so the bar is always painted with
        // the gradient passed to that call.
        barPaint.setShader(barGradient);
    }

    protected void drawIconAndText(Canvas c, String value) {
        icon.draw(c);
        c.drawText(value, centerX, valueY, DashPainter.titlePaint);
    }

    protected void drawDefaultBar(Canvas c, String title) {
        drawBar(c, barGradient, title);
    }

    protected void drawBar(Canvas c, LinearGradient grad, String title) {
        /* value with centered alignment */
        drawIconAndText(c, title);

        /* standard bar */
        barPaint.setShader(grad);
        c.drawRect(barLeft, barTop, barRight, barBottom, barPaint);
    }

    /**
     * Maps a fraction, clamped to 0..1, onto a green-yellow-red scale. Below 0.5 red and green
     * rise from (55,105,0), reaching yellow (255,255,0) at 0.5, then fall to (205,55,0) at 1; 0.25
     * gives (155,180,0).
     */
    protected int colorForFraction(float fraction) {
        if (fraction < 0.5f) {
            if (fraction < 0)
                fraction = 0;
            return Color.argb(255, 55 + (int) (fraction * 400), 105 + (int) (fraction * 300), 0);
        } else {
            if (fraction > 1)
                fraction = 1;
            return Color.argb(255, 305 - (int) (fraction * 100), 455 - (int) (fraction * 400), 0);
        }
    }

    /**
     * Comparisons are strict, so a point on the box edge counts as outside.
     */
    public boolean contains(int x, int y) {
        return y > top && y < bottom && x > left && x < right;
    }

    /**
     * Returns an ARGB color for the sample at sampleIdx in the recorder's arrays.
     */
    public abstract int colorFor(TripRecorder carSample, int sampleIdx);

    public abstract void draw(Canvas c);

    public abstract void update();

}
