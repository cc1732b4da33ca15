/*
 * Longitudinal g-force gauge. Its four-color bar runs from light blue at the bottom to red at the
 * top, and update picks the four label texts from the profile's g-force mode. colorFor splits
 * accelY into a deceleration range on a yellow-to-red curve and an acceleration range on a green
 * curve.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GForceGauge extends Gauge {

    private String upperText = "6";
    private String centerText = "0";
    private String lowerText = "6";
    private String lowestText = "12";

    private final LinearGradient gradient;

    private final int negativeY;
    private final int zeroY;
    private final int bottomY;

    public GForceGauge() {
        super();
        int height = barBottom - barTop;
        // height / 9 is integer division done before widening, so p is a whole number of pixels. A
        // 100 px bar gives p 11, negativeY barTop+38 and zeroY barTop+71.
        double p = height / 9;
        negativeY = (int) (barTop + (3.5 * p));
        zeroY = (int) (barTop + (6.5 * p));
        bottomY = barBottom;
        gradient = new LinearGradient(super.barLeft, super.barBottom, super.barLeft, super.barTop, new int[] { //
                        0xff33ccff, //
                        0xff336600, //
                        0xffffff00, //
                        0xffcc3300 //
                }, //
                new float[] { 0f, 0.33f, 0.66f, 1.0f }, //
                Shader.TileMode.CLAMP);

    }

    @Override
    public void update() {
        if (BaseApplication.getVehicleProfile().gForce.isGForce()) {
            upperText = "+0,6";
            lowerText = "-0,6";
            lowestText = "-1,2";
        } else {
            upperText = "+6";
            lowerText = "-6";
            lowestText = "-12";
        }
    }

    @Override
    public void draw(Canvas c) {
        super.drawBar(c, gradient, BaseApplication.getVehicleProfile().gForce.label());
        update();
        // The positive label sits at the bar bottom and the most negative one at the top, with
        // zero and the negative midpoint at the precomputed baselines.
        c.drawText(upperText, labelX, labelBottom, DashPainter.labelPaint);
        c.drawText(centerText, labelX, zeroY, DashPainter.labelPaint);
        c.drawText(lowerText, labelX, negativeY, DashPainter.labelPaint);
        c.drawText(lowestText, labelX, labelTop, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        float gForce = sample.accelY[sampleIdx];
        // Zero and negative values use the same curve as colorForFraction over a full scale of 12,
        // so -3 gives 0.25 and (155,180,0). No lower clamp is needed because the fraction is an
        // absolute value.
        if (gForce <= 0) {
            /* deceleration on the yellow to red scale */
            float fraction = Math.abs(gForce) / 12f;
            if (fraction < 0.5f) {
                return Color.argb(255, 55 + (int) (fraction * 400), 105 + (int) (fraction * 300), 0);
            } else {
                if (fraction > 1) {
                    fraction = 1;
                }
                return Color.argb(255, 305 - (int) (fraction * 100), 455 - (int) (fraction * 400), 0);
            }
        } else {
            /* acceleration in green */
            float fraction = gForce / 5f;
            // Positive values saturate at 5: 2.5 gives 0.5 and (55,155,75), and anything from 5 up
            // gives (55,205,150).
            if (fraction > 1) {
                fraction = 1;
            }
            return Color.argb(255, 55, 105 + (int) (fraction * 100), 0 + (int) (fraction * 150));
        }
    }
}
