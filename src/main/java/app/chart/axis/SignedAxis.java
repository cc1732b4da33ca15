/*
 * Plots the modes series against range, or a flat line with placeholder labels when range is zero
 * or below.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class SignedAxis extends  ChartAxis
{
    /**
     * No initializer, so the value set by createLabels during the super constructor survives.
     */
    boolean positive;

    public SignedAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        super(area, series, tickCount, range);
    }

    @Override
    String formatLabel(int datasetIx)
    {
        // Labels show "---" while the axis is inactive.
        return positive ? BaseApplication.getVehicleProfile().signedValueFormat.format(series.modes[datasetIx]) : "---";
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        return positive ? series.modes[datasetIx] / range : 0f;
    }
    @Override
    String[] createLabels(float range)
    {
        // A range of 0 or less turns the axis off; this runs before the positions are scaled.
        positive = !(range <= 0);

        return new String[]
        {
            positive ? BaseApplication.getVehicleProfile().signedValueFormat.format((byte) range) : "-",
            "", "-",
            BaseApplication.getVehicleProfile().signedValueFormat.unitLabel()
        };
    }
}
