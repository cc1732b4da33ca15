/*
 * Plots the stateFlags series on a fixed 0 to 100 scale, with text from the profile's percent
 * format.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class PercentAxis extends ChartAxis
{
    public PercentAxis(Rect area, TripRecorder recorder, int tickCount, float range)
    {
        super(area, recorder, tickCount, range);
    }

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().percentFormat.format(series.stateFlags[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // A value of 50 gives 0.5; range plays no part.
        return series.stateFlags[datasetIx] / 100f;
    }
    @Override
    String[] createLabels(float range)
    {
        // Label text stays fixed whatever range is passed in.
        return new String[] { "100", "50", "0", BaseApplication.getVehicleProfile().percentFormat.unitLabel() };
    }
}
