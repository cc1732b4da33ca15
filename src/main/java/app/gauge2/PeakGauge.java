/*
 * Gauge scaled to the car's power. update reads the peak from the recorder's car and builds the
 * top and middle labels from it. colorFor divides each sample's gears value by that peak.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;

import android.graphics.Canvas;

public class PeakGauge extends Gauge {

    private String minText;
    private String midText;
    private String maxText;
    private float peak = 0;

    private TripRecorder sample;

    public PeakGauge(TripRecorder sample) {
        this.sample = sample;
    }

    @Override
    public void update() {
        // Re-read on every update once a car is set. It sets the scale for both the labels and colorFor.
        if (sample.car != null) {
            peak = sample.car.getPower();
        }

        maxText = BaseApplication.getVehicleProfile().rpm.format(peak, 10);
        midText = BaseApplication.getVehicleProfile().rpm.format(peak / 2, 5);
        minText = "0";
    }

    @Override
    public void draw(Canvas c) {
        super.drawDefaultBar(c, BaseApplication.getVehicleProfile().rpm.label());
        // Labels are refreshed after the bar on every draw. colorFor uses whatever peak the last
        // update left, which stays 0 until update has run with a car set.
        update();
        c.drawText(maxText, labelX, labelTop, DashPainter.labelPaint);
        c.drawText(midText, labelX, labelMid, DashPainter.labelPaint);
        c.drawText(minText, labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        int e = sample.gears[sampleIdx];
        // A peak of 200 and a value of 50 give 0.25; colorForFraction clamps anything above 1.
        float fraction = e / peak;
        return super.colorForFraction(fraction);
    }
}
