/*
 * Turns one recorded trip series into pixel heights inside a rectangle and draws it as a line
 * trace. The constructor asks the subclass for its four labels first, then fills positions by
 * scaling each tick with normalizedValue, so any state set inside createLabels is ready before
 * scaling. drawTrace reads only the cached positions.
 */
package app.chart.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.analysis.TripRecorder;

/** @noinspection FieldCanBeLocal*/
public abstract class ChartAxis
{
    private final Rect bounds;
    private final int tickCount;

    final float range;
    final TripRecorder series;

    final String firstLabel;
    final String secondLabel;
    final String thirdLabel;
    final String fourthLabel;

    float[] positions;

    abstract float normalizedValue(final int datasetIx);
    abstract String formatLabel(final int datasetIx);
    // Returns the top, middle and bottom scale labels followed by the unit label
    abstract String[] createLabels(final float range);

    /**
     * A normalized value of 1 lands on area.top and 0 on area.bottom; range is whatever the
     * subclass passed to super.
     */
    public ChartAxis(final Rect area, final TripRecorder series, final int tickCount, final float range)
    {
        bounds = area;
        this.series = series;
        this.tickCount = tickCount;
        this.range = range;

        String[] labels = createLabels(range);
        firstLabel = labels[0];
        secondLabel = labels[1];
        thirdLabel = labels[2];
        fourthLabel = labels[3];

        int pixelSpan = area.height();
        positions = new float[Math.max(0, tickCount)];

        for (int ixA = 0; ixA < tickCount; ++ixA) positions[ixA] = area.bottom - pixelSpan * scaledPosition(ixA);
    }

    /**
     * Pins each fraction to 0..1, so samples outside the scale sit on the area's edge.
     */
    private float scaledPosition(final int idx)
    {
        return Math.max(0f, Math.min(1f, normalizedValue(Math.max(0, Math.min(tickCount, idx)))));
    }

    void drawTrace(final Canvas canvas, final int centreIdx, final int step, final Paint paint)
    {
        int drawIx = 0;
        // Each segment is 2*step pixels wide: a width of 400 with step 5 gives 40 segments,
        // starting at centreIdx minus 20.
        int totalDots = bounds.width() / (2 * step);
        int datasetIx = centreIdx - (totalDots / 2);

        while (drawIx < totalDots)
        {
            // Points before the start of the data are skipped
            if (datasetIx >= 0)
            {
                // Stops when no next point exists to join to.
                if (datasetIx >= positions.length - 1) return;

                canvas.drawLine(drawIx * 2 * step, positions[datasetIx], (drawIx + 1) * 2 * step, positions[datasetIx + 1], paint);
            }
            ++drawIx;
            ++datasetIx;
        }
    }
}
