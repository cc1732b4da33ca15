/*
 * Plots fuel consumption worked out from the temperature and pressure series, with the fraction
 * and text both coming from the vehicle profile's fuel consumption setting.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.settings.FuelConsumptionSetting;

public final class CoordinateAxis extends ChartAxis
{
    public CoordinateAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        super(area, series, tickCount, range);
    }

    /**
     * The range argument plays no part here; the setting computes both the label and the fraction.
     */
    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().fuelConsumption.formatModeValue(series.temperatures[datasetIx], series.pressures[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().fuelConsumption.computeFraction(series.temperatures[datasetIx], series.pressures[datasetIx]);
    }
    @Override
    String[] createLabels(float range)
    {
        FuelConsumptionSetting fuelConsumption = BaseApplication.getVehicleProfile().fuelConsumption;

        // The setting's scale labels go in reverse order, index 2 first as the top label.
        return new String[]
        {
            fuelConsumption.scaleLabels()[2], fuelConsumption.scaleLabels()[1], fuelConsumption.scaleLabels()[0], fuelConsumption.unitLabel()
        };
    }
}
