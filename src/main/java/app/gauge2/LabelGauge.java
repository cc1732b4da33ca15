/*
 * Fuel-consumption gauge. It draws the default bar with three tick labels from the vehicle
 * profile. Each sample is colored by the fraction the profile computes from its temperature and
 * pressure values.
 */
package app.gauge2;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.overlay.DashPainter;

import android.graphics.Canvas;

public class LabelGauge extends Gauge {

    public LabelGauge() {
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(Canvas c) {
        super.drawDefaultBar(c, BaseApplication.getVehicleProfile().fuelConsumption.label());
        String[] parts = BaseApplication.getVehicleProfile().fuelConsumption.getTicks();
        // Ticks run low to high, so index 2 goes at the top and index 0 at the bottom; an array
        // with fewer than three entries throws here.
        c.drawText(parts[2], labelX, labelTop, DashPainter.labelPaint);
        c.drawText(parts[1], labelX, labelMid, DashPainter.labelPaint);
        c.drawText(parts[0], labelX, labelBottom, DashPainter.labelPaint);
    }

    @Override
    public int colorFor(TripRecorder sample, int sampleIdx) {
        float fraction = BaseApplication.getVehicleProfile().fuelConsumption.computeFraction(sample.temperatures[sampleIdx], sample.pressures[sampleIdx]);
        return super.colorForFraction(fraction);
    }
}
