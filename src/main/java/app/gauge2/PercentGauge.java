/*
 * Fuel-level gauge with fixed 0, 50 and 100 labels. It colors each sample by the low byte of its
 * stateFlags, read as a percent.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;

import android.graphics.Canvas;

public class PercentGauge extends Gauge {

    /**
     * The title is read from the profile once, when the gauge is built.
     */
    private String title = BaseApplication.getVehicleProfile().fuel.label();

    private float maxValue = 100;

    private String minText = "0";
    private String midText = "50";
    private String maxText = "100";

    @Override
    public void update() {
    }

    @Override
    public void draw(Canvas c) {
        super.drawDefaultBar(c, title);
        c.drawText(maxText, labelX, labelTop, DashPainter.labelPaint);
        c.drawText(midText, labelX, labelMid, DashPainter.labelPaint);
        c.drawText(minText, labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        int value = (sample.stateFlags[sampleIdx] & 0x000000FF);
        // A value of 25 gives 0.25; byte values above 100 give fractions past 1, which
        // colorForFraction clamps to 1.
        float fraction = value / maxValue;
        return super.colorForFraction(fraction);
    }
}
