/*
 * Holds the paints and layout coordinates that its gauge subclasses draw with, all static and so
 * shared by every instance. The static block creates the paints once with fixed starting sizes.
 * Each constructor call then rewrites the layout fields and rescales text sizes and stroke widths
 * from the given screen size, so the most recent construction decides the sizes for every gauge.
 * Subclasses read these fields in their own constructors after super returns.
 */
package app.gauge;

import android.graphics.Paint;

import app.application.BaseApplication;
import app.overlay.Colors;
import app.ui.Typography;

import java.text.DecimalFormat;

abstract class GaugeBase {
    static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    static final Paint titlePaint;
    static final Paint valuePaint;
    static final Paint labelPaint;
    static final Paint strokeThickPaint;
    static final Paint strokeMediumPaint;
    static final Paint strokeThinPaint;
    static final Paint shadowPaint;
    static final Paint grayPaint;
    static final Paint fillPaint;

    static {
        (titlePaint = new Paint()).setColor(-1);
        // The text size of 25 is only a starting value; the constructor replaces it with a
        // fraction of the screen height.
        GaugeBase.titlePaint.setTextSize(25.0f);
        GaugeBase.titlePaint.setAntiAlias(true);
        GaugeBase.titlePaint.setTextAlign(Paint.Align.CENTER);
        GaugeBase.titlePaint.setFakeBoldText(true);
        // The typeface is copied into the paints once, when the class loads; a later
        // Typography.setTypefaces call changes only what getDefaultTypeface returns afterwards.
        GaugeBase.titlePaint.setTypeface(Typography.getDefaultTypeface());
        (valuePaint = new Paint()).setColor(-1);
        GaugeBase.valuePaint.setTextSize(25.0f);
        GaugeBase.valuePaint.setAntiAlias(true);
        GaugeBase.valuePaint.setTextAlign(Paint.Align.CENTER);
        GaugeBase.valuePaint.setTypeface(Typography.getDefaultTypeface());
        (labelPaint = new Paint()).setColor(-1);
        GaugeBase.labelPaint.setTextSize(25.0f);
        GaugeBase.labelPaint.setAntiAlias(true);
        GaugeBase.labelPaint.setTextAlign(Paint.Align.CENTER);
        GaugeBase.labelPaint.setTypeface(Typography.getDefaultTypeface());
        (strokeThickPaint = new Paint()).setColor(-1);
        // These stroke widths are replaced in the constructor by 1%, 0.5% and 0.25% of the screen
        // width.
        GaugeBase.strokeThickPaint.setStrokeWidth(8.0f);
        GaugeBase.strokeThickPaint.setStrokeJoin(Paint.Join.ROUND);
        GaugeBase.strokeThickPaint.setStyle(Paint.Style.STROKE);
        GaugeBase.strokeThickPaint.setAntiAlias(true);
        (strokeMediumPaint = new Paint()).setColor(-1);
        GaugeBase.strokeMediumPaint.setStrokeWidth(4.0f);
        GaugeBase.strokeMediumPaint.setStrokeJoin(Paint.Join.ROUND);
        GaugeBase.strokeMediumPaint.setStyle(Paint.Style.STROKE);
        GaugeBase.strokeMediumPaint.setAntiAlias(true);
        (strokeThinPaint = new Paint()).setColor(-1);
        GaugeBase.strokeThinPaint.setStrokeWidth(2.0f);
        GaugeBase.strokeThinPaint.setStrokeJoin(Paint.Join.ROUND);
        GaugeBase.strokeThinPaint.setStyle(Paint.Style.STROKE);
        GaugeBase.strokeThinPaint.setAntiAlias(true);
        (shadowPaint = new Paint()).setColor(-16777216);
        // An alpha of 140 out of 255 makes the shadow fill translucent, so whatever lies behind a
        // gauge box stays partly visible.
        GaugeBase.shadowPaint.setAlpha(140);
        (grayPaint = new Paint()).setColor(-3355444);
        GaugeBase.grayPaint.setStyle(Paint.Style.FILL);
        (fillPaint = new Paint()).setStyle(Paint.Style.FILL);
    }

    /**
     * The layout fields below are written by every constructor call and read by subclass
     * constructors and draw methods.
     */
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int rectTop;
    static int rectLower;
    static int labelY;
    static int rectBottomMid;
    static int rectBottom;
    static int padding;

    public GaugeBase(final int screenWidth, final int screenHeight) {
        GaugeBase.screenWidth = screenWidth;
        GaugeBase.screenHeight = screenHeight;
        GaugeBase.centerX = screenWidth / 2;
        // Vertical anchors are fractions of the screen height. Example for a height of 600:
        // rectTop is about 420 and labelY about 519.
        GaugeBase.labelY = (int) (screenHeight * 0.865f);
        GaugeBase.rectTop = (int) (screenHeight * 0.7f);
        GaugeBase.rectBottomMid = (int) (screenHeight * 0.85f);
        GaugeBase.rectBottom = (int) (screenHeight * 0.82f);
        GaugeBase.rectLower = (int) (screenHeight * 0.795f);
        // padding is 1% of the screen width and serves as a text gap in subclasses.
        GaugeBase.padding = (int) (screenWidth * 0.01f);
        // Text sizes scale with the screen height at 10%, 5% and 3%, giving 60, 30 and 18 px at a
        // height of 600.
        GaugeBase.titlePaint.setTextSize(screenHeight * 0.1f);
        GaugeBase.valuePaint.setTextSize(screenHeight * 0.05f);
        GaugeBase.labelPaint.setTextSize(screenHeight * 0.03f);
        GaugeBase.strokeThickPaint.setStrokeWidth(screenWidth * 0.01f);
        GaugeBase.strokeMediumPaint.setStrokeWidth(screenWidth * 0.005f);
        GaugeBase.strokeThinPaint.setStrokeWidth(screenWidth * 0.0025f);
        // fillPaint takes its color from an app resource, so the application context must already
        // be available when a gauge is built.
        GaugeBase.fillPaint.setColor(BaseApplication.getAppContext().getResources().getColor(Colors.accent));
    }
}
