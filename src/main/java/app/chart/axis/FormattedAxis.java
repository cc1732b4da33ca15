/*
 * Plots the rpm series as a share of range, using the profile's formatted value format for text.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class FormattedAxis extends  ChartAxis
{
    public FormattedAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        super(area, series, tickCount, range);
    }

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().formattedValueFormat.format(series.rpms[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // With a range of 6000, an rpm of 3000 gives 0.5 and is drawn at half height.
        return series.rpms[datasetIx] / range;
    }
    @Override
    String[] createLabels(float range)
    {
        // Top and middle labels follow range and range / 2, so they stay in step with the scaling.
        return new String[]
        {
            BaseApplication.getVehicleProfile().formattedValueFormat.format(range),
            BaseApplication.getVehicleProfile().formattedValueFormat.format(range / 2f),
            "0",
            BaseApplication.getVehicleProfile().formattedValueFormat.unitLabel()
        };
    }
}
