/*
 * Plots the pressures series against a range rounded by the profile's range format; the scaling
 * and the labels share that rounded value.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class RangeAxis extends ChartAxis
{
    public RangeAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        // Rounding happens before super, so the range field and createLabels both see the rounded
        // value.
        super(area, series, tickCount, BaseApplication.getVehicleProfile().rangeFormat.roundRange(range));
    }

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().rangeFormat.format(series.pressures[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // With a rounded range of 200, a pressure of 50 gives 0.25.
        return series.pressures[datasetIx] / range;
    }
    @Override
    String[] createLabels(float range)
    {
        return new String[]
        {
            BaseApplication.getVehicleProfile().rangeFormat.formatScale(range, 10),
            BaseApplication.getVehicleProfile().rangeFormat.formatScale(range / 2f, 5),
            "0", BaseApplication.getVehicleProfile().rangeFormat.unitLabel()
        };
    }
}
