/*
 * Acceleration gauge. It draws the default red-yellow-green bar with three labels, which update
 * switches between a g-force scale and a plain scale. It colors each sample by the size of its
 * accelX value.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;

import android.graphics.Canvas;

public class AbsGauge extends Gauge {

    private String zeroText;
    private String midText;
    private String maxText;

    private float maxValue = 12;

    @Override
    public void update() {
        zeroText = "0";
        if (BaseApplication.getVehicleProfile().acceleration.isGForce()) {
            midText = "0,6";
            maxText = "1,2";
        } else {
            midText = "6";
            maxText = "12";
        }
    }

    @Override
    public void draw(Canvas c) {
        super.drawDefaultBar(c, BaseApplication.getVehicleProfile().acceleration.label());
        // update runs on every draw, so a change to the profile's g-force setting shows on the
        // next frame; the bar and title are drawn before it.
        update();
        c.drawText(maxText, labelX, labelTop, DashPainter.labelPaint);
        c.drawText(midText, labelX, labelMid, DashPainter.labelPaint);
        c.drawText(zeroText, labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        // The sign is dropped and 12 is the full scale, so -3 gives a fraction of 0.25 and the
        // color (155,180,0).
        return super.colorForFraction(Math.abs(sample.accelX[sampleIdx] / maxValue));
    }

}
