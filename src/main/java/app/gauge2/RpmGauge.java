/*
 * Engine-speed gauge. update sets a full scale of 8000 for petrol cars and 6000 otherwise, and
 * rewrites the labels only when that scale changes. colorFor divides each sample's rpm by the same
 * scale.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;
import app.overlay.ViewIds;

import android.graphics.Canvas;

public class RpmGauge extends Gauge {

    private String minText = "-";
    private String midText = "-";
    private String maxText = "-";

    private float lastMax = 0;

    private String title = BaseApplication.getAppContext().getString(ViewIds.rpmGaugeTitle);

    TripRecorder sample;

    public RpmGauge(TripRecorder sample) {
        this.sample = sample;
    }

    @Override
    public void update() {
        // Until the recorder has a car, the labels stay "-" and lastMax stays 0.
        if (sample.car == null)
            return;
        int maxRpm = sample.car.isPetrol() ? 8000 : 6000;

        if (maxRpm != lastMax) {
            lastMax = maxRpm;

            minText = "0";
            midText = Integer.toString(maxRpm / 2);
            maxText = Integer.toString(maxRpm);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.drawDefaultBar(c, title);
        update();
        c.drawText(maxText, labelX, labelTop, DashPainter.labelPaint);
        c.drawText(midText, labelX, labelMid, DashPainter.labelPaint);
        c.drawText(minText, labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        // The low 16 bits hold the rpm, so 4000 on the petrol scale gives 0.5 and yellow
        // (255,255,0).
        int rpm = (sample.rpms[sampleIdx] & 0x0000FFFF);
        float fraction = rpm / lastMax;
        return super.colorForFraction(fraction);
    }

}
