/*
 * Plots the load series against altitude-style bounds taken from the route statistics, labelled
 * with the profile's altitude format.
 */
package app.chart.axis;

import android.graphics.Rect;

import app.analysis.RouteStats;
import app.analysis.TripRecorder;
import app.application.BaseApplication;

public final class IntegerRangeAxis extends ChartAxis
{
    /**
     * These have no initializers, so the values written by createLabels during the super
     * constructor survive.
     */
    int upperBound;
    int lowerBound;
    int span;

    @Override
    String formatLabel(int datasetIx)
    {
        return BaseApplication.getVehicleProfile().altitudeFormat.format(series.loads[datasetIx]);
    }
    @Override
    float normalizedValue(int datasetIx)
    {
        // Depends on lowerBound and span having been set in createLabels before the constructor
        // scales the positions.
        return (series.loads[datasetIx] - lowerBound) / span;
    }
    @Override
    protected String[] createLabels(float range)
    {
        RouteStats stats = series.routeStats;

        // Bounds are rounded outward to the next multiple of ten, with a span of at least 100
        upperBound = stats.maxAlt - stats.maxAlt % 10 + 10;
        // For maxAlt 347 and minAlt 212 this gives 350 and 200, a span of 150; Java's remainder
        // keeps the sign, so minAlt -15 becomes -20.
        lowerBound = stats.minAlt - stats.minAlt % 10 - 10;
        span = upperBound - lowerBound;
        // For maxAlt 123 and minAlt 98 the span of 50 is raised to 100, making the top label 180.
        if (span < 100) span = 100;

        return new String[]
        {
            Integer.toString(lowerBound + span),
            Integer.toString(lowerBound + span / 2),
            Integer.toString(lowerBound),
            BaseApplication.getVehicleProfile().altitudeFormat.unitLabel()
        };
    }

    public IntegerRangeAxis(Rect area, TripRecorder series, int tickCount, float range)
    {
        super(area, series, tickCount, range);
    }
}
