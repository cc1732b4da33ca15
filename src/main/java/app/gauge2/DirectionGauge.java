/*
 * Turn-direction gauge. Its bar fades from green at the bottom through white to red at the top,
 * with left, up and right arrows placed from top to bottom. Each sample's color comes from
 * SteerDetector's static turn flags at the same index, with gray when no flag applies.
 */
package app.gauge2;

import app.analysis.SteerDetector;
import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;
import app.overlay.ViewIds;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class DirectionGauge extends Gauge {

    /** Right arrow U+2192 */
    private String rightArrow = "\u2192";

    /** Up arrow U+21E7 */
    private String upArrow = "\u21E7";

    /** Left arrow U+2190 */
    private String leftArrow = "\u2190";

    private final LinearGradient gradient;

    private final int grayColor = Color.argb(255, 128, 128, 128);

    private String title = BaseApplication.getAppContext().getString(ViewIds.directionGaugeTitle);

    public DirectionGauge() {
        super();
        // The gradient runs from barBottom to barTop. That puts green beside the right arrow and
        // red beside the left arrow, the same colors colorFor gives to flags 1 and -1.
        gradient = new LinearGradient(super.barLeft, super.barBottom, super.barLeft, super.barTop, new int[] { 0xff00ff00, 0xffffffff, 0xffff0000 }, new float[] { 0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP);
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(Canvas c) {
        super.drawBar(c, gradient, title);
        c.drawText(leftArrow, labelX, labelTop, DashPainter.labelPaint);
        c.drawText(upArrow, labelX, labelMid, DashPainter.labelPaint);
        c.drawText(rightArrow, labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        // Without a smoothed heading, every sample gets gray and the turn flags are not read.
        if (SteerDetector.smoothedHeading == null) {
            return grayColor;
        }
        try {
            float turnFlag = SteerDetector.turnFlags[sampleIdx];
            if (turnFlag == -1)
                return Color.argb(255, 255, 00, 00);
            if (turnFlag == 1)
                return Color.argb(255, 50, 255, 50);
        } catch (ArrayIndexOutOfBoundsException e) {
            /* index outside the detector's data */
        } catch (Exception e) {
            /* no turn information available */
        }
        // Reached for flags other than -1 and 1, and whenever reading the flag throws.
        return grayColor;
    }

}
