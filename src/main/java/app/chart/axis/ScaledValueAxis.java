/*
 * Plots the torques series against a range rounded by the profile's scaled value format with a
 * second argument of 10, and labels it with the same format.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class ScaledValueAxis extends ChartAxis
{
    public ScaledValueAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        // Rounding happens before super, so the range field and the createLabels argument agree.
        super(area, series, tickCount, BaseApplication.getVehicleProfile().scaledValueFormat.roundRange(range, 10));
    }

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().scaledValueFormat.format(series.torques[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // With a rounded range of 400, a torque of 100 gives 0.25.
        return series.torques[datasetIx] / range;
    }
    @Override
    String[] createLabels(float range)
    {
        return new String[]
        {
            BaseApplication.getVehicleProfile().scaledValueFormat.formatScale(range, 10),
            BaseApplication.getVehicleProfile().scaledValueFormat.formatScale(range / 2f, 5),
            "0", BaseApplication.getVehicleProfile().scaledValueFormat.unitLabel()
        };
    }
}
