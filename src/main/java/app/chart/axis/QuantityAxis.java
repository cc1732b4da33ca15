/*
 * Plots the gears series against a range rounded by the profile's quantity format, so the scaling
 * and the top label both use the rounded value.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class QuantityAxis extends ChartAxis
{
    public QuantityAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        // Rounding happens before super, so the range field and the createLabels argument both
        // hold the rounded value.
        super(area, series, tickCount, BaseApplication.getVehicleProfile().quantityFormat.roundRange(range));
    }

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().quantityFormat.format(series.gears[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // With a rounded range of 8, a gear of 4 is drawn at half height.
        return series.gears[datasetIx] / range;
    }
    @Override
    String[] createLabels(float range)
    {
        return new String[]
        {
            BaseApplication.getVehicleProfile().quantityFormat.formatScale(range, 10),
            BaseApplication.getVehicleProfile().quantityFormat.formatScale(range / 2f, 5),
            "0", BaseApplication.getVehicleProfile().quantityFormat.unitLabel()
        };
    }
}
