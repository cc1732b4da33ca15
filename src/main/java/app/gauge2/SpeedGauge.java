package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;

import android.graphics.Canvas;

public class SpeedGauge extends Gauge {

    private String minText = "-";
    private String midText = "-";
    private String maxText = "-";
    private float maxSpeed = -1;

    private TripRecorder sample;

    public SpeedGauge(TripRecorder sample) {
        this.sample = sample;
    }

    @Override
    public void update() {
        // maxSpeed follows the trip's top speed, which the maxima tracker holds. The labels are
        // reformatted on every update.
        maxSpeed = sample.maximaTracker.maxSpeed;
        minText = "0";

        midText = BaseApplication.getVehicleProfile().speed.format(maxSpeed / 2f, 5);
        maxText = BaseApplication.getVehicleProfile().speed.format(maxSpeed, 10);
    }

    @Override
    public void draw(Canvas c) {
        super.drawDefaultBar(c, BaseApplication.getVehicleProfile().speed.label());
        update();
        c.drawText(maxText, labelX, labelTop, DashPainter.labelPaint);
        c.drawText(midText, labelX, labelMid, DashPainter.labelPaint);
        c.drawText(minText, labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        // Colors are scaled against the maxSpeed set by update().
        return super.colorForFraction(sample.torques[sampleIdx] / maxSpeed);
    }
}
