/*
 * Plots only the non-negative part of the accelY series on a fixed scale of 12, labelled with the
 * profile's decibel format.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class PositiveDecibelAxis extends ChartAxis
{
    public PositiveDecibelAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        super(area, series, tickCount, range);
    }

    @Override
    String formatLabel(int datasetIx)
    {
        float rawValue = series.accelY[datasetIx];
        // Negative samples are labelled "0", matching their flat position in normalizedValue.
        return (rawValue < 0) ? "0" : "+" + BaseApplication.getVehicleProfile().decibelFormat.format(rawValue);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        float rawValue = series.accelY[datasetIx];
        // Negative samples are drawn on the baseline; an accelY of 6 gives 0.5, half height.
        if (rawValue < 0) return 0f;
        else              return rawValue / 12f;
    }
    @Override
    String[] createLabels(float range)
    {
        // Labels are fixed at +12 and +6, or "+1,2" and "+0,6" when the format uses a decimal
        // scale; range is ignored.
        return new String[]
        {
            BaseApplication.getVehicleProfile().decibelFormat.usesDecimalScale() ? "+1,2" : "+12",
            BaseApplication.getVehicleProfile().decibelFormat.usesDecimalScale() ? "+0,6" : "+6",
            "0", BaseApplication.getVehicleProfile().decibelFormat.unitLabel()
        };
    }
}
