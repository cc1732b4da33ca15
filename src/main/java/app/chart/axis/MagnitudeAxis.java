/*
 * Plots the absolute accelX series on a fixed scale of 12, with labels from the profile's
 * magnitude format.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class MagnitudeAxis extends ChartAxis
{
    public MagnitudeAxis(Rect area, TripRecorder recorder, int tickCount, float range)
    {
        super(area, recorder, tickCount, range);
    }

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().magnitudeFormat.format(series.accelX[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // An accelX of -3 gives 0.25; the range argument is ignored.
        return Math.abs(series.accelX[datasetIx]) / 12f;
    }
    @Override
    String[] createLabels(float range)
    {
        // The labels switch to "1,2" and "0,6" when the format uses a decimal scale, otherwise
        // "12" and "6".
        return new String[]
        {
            BaseApplication.getVehicleProfile().magnitudeFormat.usesDecimalScale() ? "1,2" : "12",
            BaseApplication.getVehicleProfile().magnitudeFormat.usesDecimalScale() ? "0,6" : "6",
            "0", BaseApplication.getVehicleProfile().magnitudeFormat.unitLabel()
        };
    }
}
