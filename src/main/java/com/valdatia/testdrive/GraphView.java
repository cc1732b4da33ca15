/*
 * Draws a time chart of one measurement record, with speed, acceleration, distance and rpm curves
 * over a grid, plus a draggable time cursor. onMeasure sets the size from the display and picks a
 * time scale. It also fills the shared layout fields, sampleTimes and millisPerPixel, which every
 * drawing step reads. The series paths are then built on the first onDraw. onDraw paints the top
 * bar, grid, series, time labels and axis, then the cursor overlay, which interpolates the record
 * at the cursor time and writes those values into the attached top bar.
 */
package com.valdatia.testdrive;

import app.application.BaseApplication;
import app.measure.ColorIds;
import app.measure.MeasurementRecord2;
import app.measure.RouteMath;
import app.ui.DisplayInfo;
import app.ui.Typography;
import app.settings.SettingsManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

public class GraphView extends View
{
    /**
     * Plot size as fractions of the view size; onMeasure centres the plot horizontally, so 0.83
     * leaves 8.5% of the width on each side for axis labels.
     */
    public static float WIDTH_RATIO = 0.83f;
    public static float HEIGHT_RATIO = 0.735f;

    /**
     * Top bar height and the gap between the bar and the plot, both as fractions of the view
     * height.
     */
    public static float TOP_MARGIN_RATIO = 0.09f;
    public static float BOTTOM_MARGIN_RATIO = 0.05f;

    /**
     * Zero until onMeasure runs, so nothing that divides by it may run earlier.
     */
    float millisPerPixel;

    /**
     * Time labels fall on every cellsPerLabel-th column, and onMeasure derives cellsPerLabel from
     * the literal 40, so the two values must agree.
     */
    public static int GRID_COLUMNS = 40;

    /**
     * Candidate time-axis steps in milliseconds: the axis length is rounded up to a multiple of
     * one of them, split into four or three labelled sections respectively.
     */
    private static int SCALE_STEP_HIGH = 4000;
    private static int SCALE_STEP_LOW = 3000;

    /**
     * Percent of the axis per label section, and grid columns per section; onMeasure derives both
     * from labelCount.
     */
    private float labelStep;
    private int cellsPerLabel;

    private float width;
    private float height;
    float plotWidth;
    float plotHeight;
    float plotLeft;

    float innerTopMargin;
    float topMargin;

    /**
     * Base unit for text sizes, shadow radius and label offsets; onMeasure only ever raises it.
     */
    double textUnit;

    float columnWidth;

    TopButtonView topBar;

    /**
     * Sample timestamps in milliseconds and their maximum, taken from the record in onMeasure and
     * read by the path builder and the cursor.
     */
    int[] sampleTimes;
    int maxTime;

    private int maxScale;
    private int labelCount;

    final Paint paint = new Paint();

    /**
     * The left/right flags are cleared each onDraw, so the first visible series claims the left y
     * axis, the second the right one, and later ones draw none.
     */
    boolean yLabelsVisible = false;
    boolean leftLabelsDrawn = false;
    boolean rightLabelsDrawn = false;

    /**
     * Cursor x in view pixels; on a view narrower than 10000 pixels the start value lies past the
     * plot, so the cursor's clamping first places it at the last sample.
     */
    float fingerX = 10000f;

    /**
     * Never added to the layout; onDraw draws it onto this view's canvas, and it reads this view's
     * fields directly.
     */
    private final CursorOverlay cursorView;

    protected GraphSeries speedSeries;
    protected GraphSeries distanceSeries;
    protected GraphSeries accSeries;
    protected GraphSeries rpmSeries;

    final MeasurementRecord2 data;

    public GraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typography.getDefaultTypeface());

        cursorView = new CursorOverlay(context, attrs);

        this.speedSeries = new GraphSeries(GraphKind.KMH);
        this.distanceSeries = new GraphSeries(GraphKind.STRECKE);
        this.accSeries = new GraphSeries(GraphKind.ACC);
        this.rpmSeries = new GraphSeries(GraphKind.RPM);

        // The record is read once here; results stored later are not picked up by this view.
        data = MeasurementState.getInstance().getResult(MeasurementState.measureCount);
    }

    /**
     * Draws 41 vertical hairlines, one per column edge, and 16 horizontal ones; the bottom grid
     * line is left out because drawXAxis draws the baseline. Stroke width 0 gives a one-pixel
     * hairline.
     */
    private void drawGrid(Canvas canvas)
    {
        paint.setColor(GraphKind.CUBES.lineColor);
        paint.setStrokeWidth(0);

        final float top = topMargin + innerTopMargin;
        final float right = plotLeft + plotWidth;
        final float bottom = topMargin + innerTopMargin + plotHeight;

        // vertical lines
        float xStep = columnWidth;
        for (int c = 0; c <= GRID_COLUMNS; c++)
        {
            float x = c * xStep + plotLeft;
            canvas.drawLine(x, top, x, bottom, paint);
        }

        // horizontal lines
        float yStep = plotHeight / 16f;
        for (int r = 1; r <= 16; r++)
        {
            float y = topMargin + innerTopMargin + plotHeight - r * yStep;
            canvas.drawLine(plotLeft, y, right, y, paint);
        }

        // left axis
        paint.setStrokeWidth(2f);
        canvas.drawLine(plotLeft, top, plotLeft, bottom, paint);
    }

    /**
     * Called after the series are drawn, so the baseline lies over their fills.
     */
    private void drawXAxis(Canvas canvas)
    {
        float y = topMargin + innerTopMargin + plotHeight;
        paint.setStrokeWidth(3);
        paint.setColor(GraphKind.X_AXIS.fillColor);
        canvas.drawLine(plotLeft, y, plotLeft + plotWidth, y, paint);
    }

    /**
     * Fills the strip above the plot; the cursor draws its time text into this strip.
     */
    private void drawTopBar(Canvas canvas)
    {
        paint.setColor(GraphKind.TOPBAR.lineColor);
        canvas.drawRect(0, 0, width, topMargin, paint);
    }

    /**
     * Label i shows maxScale/1000 * i * labelStep/100 seconds, e.g. maxScale 6000 with 3 labels
     * gives 0, 2, 4 and "6s", and only the last label carries the unit. maxScale is always a
     * multiple of 1000, so the integer division loses nothing.
     */
    private void drawTimeLabels(Canvas canvas)
    {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((float) ((textUnit * 7.0) - 1));

        // Baseline one text height below the x axis.
        float yPos = (float) (topMargin + innerTopMargin + plotHeight + textUnit * 7.0);

        for (int i = labelCount; i >= 0; i--)
        {
            paint.setColor(0xffc9c9c9);
            String label = RouteMath.formatDecimalDot(maxScale / 1000 * i * labelStep / 100f, "#0") + (i == labelCount ? "s" : "");
            float xPos = columnWidth * cellsPerLabel * i + plotLeft;
            canvas.drawText(label, xPos, yPos, paint);

            // Zeitmarkierungen unten
            paint.setStrokeWidth(3);
            paint.setColor(0xffc9c9c9);
            // Only interior labels get a short upward tick 0.3 columns high.
            if (i != 0 && i != labelCount)
                canvas.drawLine(cellsPerLabel * columnWidth * i + plotLeft, topMargin + innerTopMargin + plotHeight, cellsPerLabel * columnWidth * i + plotLeft, topMargin + innerTopMargin + plotHeight - (columnWidth * 0.3f), paint);
        }
    }

    void updateSeries()
    {
        speedSeries.buildPaths(data.trace().speeds(), GraphKind.KMH);
        rpmSeries.buildPaths(data.trace().rpms(), GraphKind.RPM);
        accSeries.buildPaths(data.toDoubleArray(), GraphKind.ACC);
        distanceSeries.buildPaths(data.trace().cumulativeDistances(), GraphKind.STRECKE);
    }

    /**
     * The top bar values are written while drawing, in the cursor overlay's updateLabels, so a
     * redraw refreshes them; without an attached bar there is nothing to update.
     */
    public void refreshTopBar()
    {
        if (topBar == null) return;

        invalidate(); // durchGraphView.onDraw() wird die topleiste korrigiert
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Cleared each frame so the y-axis slots are handed out again in series order: speed,
        // acceleration, distance, rpm.
        rightLabelsDrawn = false;
        leftLabelsDrawn = false;
        paint.setStrokeCap(Cap.ROUND);

        drawTopBar(canvas);
        drawGrid(canvas);

        // The drawing order decides overlap and which visible series get the left and right y
        // axes.
        speedSeries.draw(canvas);
        accSeries.draw(canvas);
        distanceSeries.draw(canvas);
        rpmSeries.draw(canvas);

        drawTimeLabels(canvas);
        drawXAxis(canvas);
        // View.draw runs the overlay's onDraw on this canvas, which also updates the top bar
        // labels.
        cursorView.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * The size ignores the measure specs: width is the display's long side and height is 72.6% of
     * the short side, which gives a landscape layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        /* Layout für die Messgraphen erstellen */
        width = DisplayInfo.getLongSide();
        height = DisplayInfo.getShortSide() * 0.726f;

        /* textUnit wird nur vergroessert, nie verkleinert */
        double textTmp = width * 0.1 / paint.measureText("5555");
        // breitformat? dann kleinere textgroesse
        if (DisplayInfo.getAspectRatio() > 1.8) textTmp *= 0.87;
        // The paint's text size here is whatever the last draw left, so keeping the maximum stops
        // the text from shrinking on a later measure.
        if (textTmp > textUnit) textUnit = textTmp;

        /* resize graph */
        plotWidth = WIDTH_RATIO * width;
        plotHeight = HEIGHT_RATIO * height;

        plotLeft = (width - plotWidth) * 0.5f;

        topMargin = height * TOP_MARGIN_RATIO;
        innerTopMargin = height * BOTTOM_MARGIN_RATIO;

        columnWidth = plotWidth / GRID_COLUMNS;

        sampleTimes = data.trace().elapsedMillis();
        maxTime = RouteMath.maxValue(sampleTimes);

        // Picks the shorter axis: below 3 s it is 3000 ms and below 4 s it is 4000 ms. Otherwise
        // maxTime is rounded up to the next multiple of 3000 and of 4000, and the smaller one
        // wins. E.g. 5000 ms gives 6000 vs 8000, so 6000 with 3 labels; 7000 ms gives 9000 vs
        // 8000, so 8000 with 4 labels. A value exactly on a multiple still rounds up a full step.
        if (maxTime < SCALE_STEP_HIGH)
        {
            maxScale = SCALE_STEP_HIGH;
            labelCount = 4;
            // Milliseconds per pixel: time = (x - plotLeft) * millisPerPixel and x = time /
            // millisPerPixel + plotLeft.
            millisPerPixel = maxScale / plotWidth;

            if (maxTime < SCALE_STEP_LOW)
            {
                maxScale = SCALE_STEP_LOW;
                labelCount = 3;
                // With 3 labels cellsPerLabel is 13, so the labelled axis covers 39 of the 40
                // columns; dividing by plotWidth minus one column maps maxScale onto the 39th
                // column.
                millisPerPixel = maxScale / (plotWidth - columnWidth);
            }
        }
        else if (((maxTime / SCALE_STEP_LOW) + 1) * SCALE_STEP_LOW < ((maxTime / SCALE_STEP_HIGH) + 1) * SCALE_STEP_HIGH)
        {
            maxScale = ((maxTime / SCALE_STEP_LOW) + 1) * SCALE_STEP_LOW;
            labelCount = 3;
            millisPerPixel = maxScale / (plotWidth - columnWidth);
        }
        else
        {
            maxScale = ((maxTime / SCALE_STEP_HIGH) + 1) * SCALE_STEP_HIGH;
            labelCount = 4;
            millisPerPixel = maxScale / plotWidth;
        }

        // Four labels give 25% and 10 columns per section; three give 33.3% and (int) 13.33 = 13
        // columns.
        labelStep = 100f / labelCount;
        cellsPerLabel = (int) (40f / labelCount);

        setMeasuredDimension((int) width, (int) height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Takes effect on the next draw; no invalidate is issued here.
     */
    public void setAreYLabels(boolean value)
    {
        yLabelsVisible = value;
    }

    /**
     * x is a view pixel position; the cursor's onDraw clamps it to the plot and the data end.
     */
    public void setFingers(float x)
    {
        fingerX = x;
        invalidate();
    }

    public void setTopLeiste(TopButtonView topLeiste)
    {
        this.topBar = topLeiste;
    }

    /**
     * Draws the time cursor at fingerX and pushes the record's values at that time into the top
     * bar, sharing the paint and layout fields of the enclosing view.
     */
    private class CursorOverlay extends View
    {
        public CursorOverlay(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);
        }

        /**
         * newX is a time in milliseconds handed over by onDraw, not a pixel. At least two samples
         * are needed, since each value is interpolated between a sample and its predecessor.
         */
        private void updateLabels(float newX)
        {
            if (sampleTimes == null) return;
            if (sampleTimes.length < 2) return;

            if (topBar != null)
            {
                // index herausfinden
                int targetIndex = 1;
                // Finds the first sample later than newX and pairs it with the sample before it,
                // which relies on sampleTimes[0] not exceeding newX. Past the last sample, the
                // time is clamped and the final segment is used.
                for (int i = 0; i < sampleTimes.length; i++)
                    if (sampleTimes[i] > newX)
                    {
                        targetIndex = i;
                        break;
                    }
                if (newX >= sampleTimes[sampleTimes.length - 1])
                {
                    newX = sampleTimes[sampleTimes.length - 1];
                    targetIndex = sampleTimes.length - 1;
                }

                // Label für Geschwindigkeit
                double tanWinkel = (data.trace().speeds()[targetIndex] - data.trace().speeds()[targetIndex - 1]) / (sampleTimes[targetIndex] - sampleTimes[targetIndex - 1]);
                // y-wert berechnen.
                double geschwindigkeit = tanWinkel * (sampleTimes[0] + newX) + (data.trace().speeds()[targetIndex] - tanWinkel * sampleTimes[targetIndex]);
                // The speed was interpolated linearly on the segment, as slope times
                // (sampleTimes[0] + newX) plus the intercept v[i] - slope*t[i]. E.g. times 100 and
                // 200 with speeds 10 and 30, at time 150, give slope 0.2 and 0.2*150 + (30 - 40) =
                // 20.
                topBar.getKMHLabel().setValue(BaseApplication.getVehicleProfile().speed.formatValue((float) geschwindigkeit));

                // Label für Beschleunigung
                tanWinkel = (data.toDoubleArray()[targetIndex] - data.toDoubleArray()[targetIndex - 1]) / (sampleTimes[targetIndex] - sampleTimes[targetIndex - 1]);
                double beschleunigung = tanWinkel * (sampleTimes[0] + newX) + (data.toDoubleArray()[targetIndex] - tanWinkel * sampleTimes[targetIndex]);
                // Same interpolation; the label shows the magnitude, matching the absolute values
                // the curve plots.
                topBar.getACCLabel().setValue(BaseApplication.getVehicleProfile().acceleration.formatValue((float) Math.abs(beschleunigung)));

                // Label für Strecke
                tanWinkel = (data.trace().cumulativeDistances()[targetIndex] - data.trace().cumulativeDistances()[targetIndex - 1]) / (sampleTimes[targetIndex] - sampleTimes[targetIndex - 1]);
                double strecke = tanWinkel * (sampleTimes[0] + newX) + (data.trace().cumulativeDistances()[targetIndex] - tanWinkel * sampleTimes[targetIndex]);
                topBar.getStreckenLabel().setValue(BaseApplication.getVehicleProfile().distance.formatValue((float) strecke));

                // -1000 marks a sample without an rpm reading.
                if (data.trace().rpms()[targetIndex] != -1000)
                {
                    // Label für drehzahl
                    tanWinkel = (data.trace().rpms()[targetIndex] - data.trace().rpms()[targetIndex - 1]) / (sampleTimes[targetIndex] - sampleTimes[targetIndex - 1]);
                    double drehzahl = tanWinkel * (sampleTimes[0] + newX) + (data.trace().rpms()[targetIndex] - tanWinkel * sampleTimes[targetIndex]);
                    topBar.getRPMLabel().setVisible(true);
                    topBar.getRPMLabel().setValue(Typography.integerFormat.format(drehzahl));
                }
                else
                {
                    // Sets the field directly rather than calling setVisible, so no invalidate is
                    // requested from inside drawing; the label is also disabled, hidden and set to
                    // "-".
                    rpmSeries.visible = false;
                    topBar.getRPMLabel().setActive(false);
                    topBar.getRPMLabel().setVisible(false);
                    topBar.getRPMLabel().setValue("-");
                }
                return;
            }


            if (topBar == null) return;

            // Labels auf jeden Fall setzen
            topBar.getKMHLabel().setValue(BaseApplication.getVehicleProfile().speed.formatValue((float) data.trace().speeds()[0]));
            topBar.getACCLabel().setValue(BaseApplication.getVehicleProfile().acceleration.formatValue((float) data.toDoubleArray()[0]));
            topBar.getStreckenLabel().setValue(BaseApplication.getVehicleProfile().distance.formatValue((float) data.trace().cumulativeDistances()[0]));
            if (data.trace().rpms()[0] != -1000)
                topBar.getRPMLabel().setValue(RouteMath.formatNumber(data.trace().rpms()[0], "#0"));
            else topBar.getRPMLabel().setValue("-");

        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            float chartBottomY = topMargin + innerTopMargin + plotHeight;
            // Converts the finger pixel to a time; positions left of the plot read as time 0.
            float xPos = fingerX < plotLeft ? plotLeft : fingerX;

            float millis = xPos - plotLeft;
            millis *= millisPerPixel;

            if (millis < 0) millis = 0;
            // Past the data end, both the time and x snap to maxTime, so the cursor stops at the
            // end of the curves.
            if (millis >= maxTime)
            {
                millis = maxTime;
                xPos = maxTime / millisPerPixel + plotLeft;
            }

            float s = xPos - 8;
            // The gradient runs from clear at s to dark at xPos, and MIRROR repeats it reversed up
            // to xPos+8, giving a shade that is darkest at the cursor line.
            LinearGradient linearGradient = new LinearGradient(s, 0, xPos, 0, new int[]{0x00000000, 0x55000000}, new float[]{0, 1}, TileMode.MIRROR);
            paint.setShader(linearGradient);
            canvas.drawRect(s, topMargin + innerTopMargin, xPos + 8, chartBottomY, paint);
            paint.setShader(null);

            paint.setColor(0xffffffff);
            paint.setStrokeWidth(5);
            canvas.drawLine(xPos, topMargin + innerTopMargin, xPos, chartBottomY, paint);

            paint.setColor(0xffffffff);
            paint.setTextSize((float) ((textUnit * 12.0) - 1));
            paint.setTextAlign(Align.CENTER);
            // The time is rounded by SettingsManager.roundToHundreds and shown in seconds with two
            // decimals, inside the top bar strip.
            String valString = Typography.twoDecimalFormat.format((SettingsManager.roundToHundreds(millis) / 1000f)) + " s";
            canvas.drawText(valString, xPos, (float) (topMargin - (textUnit * 1.20f)), paint);

            // Knob on the x axis: a radius-9 circle with a radial fill and a grey hairline
            // outline. The style goes back to FILL because later draws share this paint.
            RadialGradient radialGradient = new RadialGradient(xPos, chartBottomY, 9, new int[]{0xffffffff, 0xffaaaaaa}, new float[]{0, 1}, TileMode.CLAMP);
            paint.setShader(radialGradient);
            canvas.drawCircle(xPos, chartBottomY, 9, paint);
            paint.setShader(null);
            paint.setColor(0xff555555);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(0);
            canvas.drawCircle(xPos, chartBottomY, 9, paint);
            paint.setStyle(Style.FILL);

            // Runs on every cursor draw, so each redraw refreshes the top bar.
            updateLabels(millis);
        }
    }

    /**
     * One curve: holds its line and fill paths, its y scale and five axis label texts, and draws
     * them with the shared paint.
     */
    class GraphSeries
    {
        boolean visible;
        private Path linePath;
        private Path fillPath;
        private float scaleValue;
        /**
         * Pixels per data unit, plotHeight / scaleValue.
         */
        private float unitScale;

        private final GraphKind kind;
        /**
         * Texts for the axis at 0, 25, 50, 75 and 100% of plotHeight; computeScale fills them in
         * buildPaths.
         */
        private String[] labels = new String[5];

        GraphSeries(GraphKind kind)
        {
            this.kind = kind;
            visible = true;
        }


        private void drawYLabels(Canvas canvas)
        {
            if (yLabelsVisible)
            {
                paint.setColor(kind.lineColor);
                paint.setTextSize((float) ((textUnit * 7.0) - 1));
                paint.setStrokeWidth(3);

                float labelXPos = plotLeft;
                float labelYPos = topMargin + innerTopMargin + plotHeight;
                float textXOffset;

                // Takes the first free side in this frame; a third visible series returns without
                // drawing an axis.
                if (!leftLabelsDrawn)
                {
                    leftLabelsDrawn = true;
                    paint.setTextAlign(Align.RIGHT);
                    textXOffset = -10;
                }
                else if (!rightLabelsDrawn)
                {
                    rightLabelsDrawn = true;
                    labelXPos += plotWidth;
                    paint.setTextAlign(Align.LEFT);
                    textXOffset = 10;
                }
                else return;

                // y-Achse
                canvas.drawLine(labelXPos, topMargin + innerTopMargin, labelXPos, labelYPos, paint);

                // Each label is drawn 2.5 text units below its tick height, and ticks point 0.3
                // columns into the plot from the side holding the axis.
                float textYOffset = (float) (textUnit * 2.5);
                for (int i = 0; i <= 4; i++)
                {
                    /* zeichne kleine Linien an der y - achse */
                    paint.setColor(kind.lineColor);
                    if (i != 0)
                        canvas.drawLine(labelXPos, labelYPos - (plotHeight * i * 25f / 100f), labelXPos + (textXOffset < 0f ? 0.3f : -0.3f) * columnWidth, labelYPos - (plotHeight * i * 25f / 100f), paint);
                    paint.setColor(0xffc9c9c9);
                    canvas.drawText(labels[i], labelXPos + textXOffset, labelYPos - (plotHeight * i * 25f / 100f - textYOffset), paint);
                }
            }

        }

        void draw(Canvas canvas)
        {
            if (visible)
            {
                // Paths are built lazily on the first draw, after onMeasure has set plotLeft,
                // plotHeight, millisPerPixel and sampleTimes; they are rebuilt only through
                // updateSeries.
                if (linePath == null) updateSeries();
                paint.setColor(kind.lineColor);
                paint.setStrokeWidth(3);
                paint.setStyle(Style.STROKE);
                paint.setShadowLayer((float) (textUnit * 2), 0, 0, 0xff444444);
                // The line gets a soft grey shadow, which is removed again before the fill, so
                // only the line casts it.
                canvas.drawPath(linePath, paint);
                paint.setShadowLayer(0, 0, 0, 0xff000000);
                paint.setColor(kind.fillColor);
                paint.setStyle(Style.FILL);
                canvas.drawPath(fillPath, paint);
                drawYLabels(canvas);
            }
        }

        /**
         * Setzt die sichtbarkeit. Damit die GraphView neu gezeichnet wird (wenn graph ausgeblendet wurde) wird ein invalidate() ausfuehrt.
         */
        protected void setVisible(boolean value)
        {
            visible = value;
            invalidate();
        }

        /**
         * The kind parameter, not the field, picks the scale. All values are plotted as magnitudes
         * above the baseline yEnd, and yValues needs at least sampleTimes.length entries.
         */
        void buildPaths(double[] yValues, GraphKind kind)
        {
            final float xStart = plotLeft;
            final float yEnd = topMargin+innerTopMargin + plotHeight; //muss immer gleich sein!! bei beschleunigung -> beachten.

            /* Werte, welche auf der y-Achse dargestellt werden sollen bestimmen. immer als positive 'betraege' */
            double[] valsBetrag = new double[yValues.length];
            for (int l = 0; l < yValues.length; l++)
                valsBetrag[l] = Math.abs(yValues[l]);

            float yMax = (float) RouteMath.maxAbs(valsBetrag);

            // Default scale; each of the four data kinds replaces it below, and acceleration's
            // scale is computed without yMax.
            scaleValue = BaseApplication.getVehicleProfile().distance.computeScale(yMax, labels);

            /* skalierung der y-Achse ermitteln */
            if (kind == GraphKind.ACC)
            {
                scaleValue = BaseApplication.getVehicleProfile().acceleration.computeScale(labels);
            }
            else if (kind == GraphKind.STRECKE)
            {
                scaleValue = BaseApplication.getVehicleProfile().distance.computeScale(yMax, labels);
            }
            else if (kind == GraphKind.KMH)
            {
                scaleValue = BaseApplication.getVehicleProfile().speed.computeScale(yMax, labels);
            }
            else if (kind == GraphKind.RPM)
            {
                scaleValue = BaseApplication.getVehicleProfile().rpm.computeScale(yMax, labels);
            }
            // E.g. plotHeight 400 and scaleValue 200 give 2 px per unit, so a value of 50 is drawn
            // 100 px above yEnd.
            unitScale = plotHeight / scaleValue;

            linePath = new Path();
            fillPath = new Path();

            // fillPath starts on the baseline, climbs to the first value and follows the line's
            // points. It then drops back to the baseline under the last sample and closes,
            // enclosing the area under the curve.
            linePath.moveTo(xStart, yEnd - (float) (valsBetrag[0] * unitScale));
            fillPath.moveTo(xStart, yEnd);
            fillPath.lineTo(xStart, yEnd - (float) (valsBetrag[0] * unitScale));

            /* nur jeden x-ten punkt zeichnen, abhaengig von der anzahl der werte */
            int schaltetaktF = 1;
            if (sampleTimes.length > 700) schaltetaktF = 2;
            if (sampleTimes.length > 1400) schaltetaktF = 3;
            if (sampleTimes.length > 2100) schaltetaktF = 4;
            if (sampleTimes.length > 2800) schaltetaktF = 5;
            if (sampleTimes.length > 3500) schaltetaktF = 6;
            if (sampleTimes.length > 4200) schaltetaktF = 7;

            for (int i = 1; i < sampleTimes.length; i++)
            {
                // nur jeden x-ten punkt zeichnen
                if (i % schaltetaktF == 0)
                {
                    // x lies sampleTimes[i] / millisPerPixel pixels right of plotLeft.
                    linePath.lineTo((1f / millisPerPixel) * sampleTimes[i] + xStart, yEnd - (float) (valsBetrag[i] * unitScale));
                    fillPath.lineTo((1f / millisPerPixel) * sampleTimes[i] + xStart, yEnd - (float) (valsBetrag[i] * unitScale));
                }
            }
            fillPath.lineTo(xStart + (1f / millisPerPixel) * sampleTimes[sampleTimes.length - 1], yEnd);
            fillPath.close();
        }

    }


    /**
     * Colours for each curve and for the chart's frame. For kinds whose max is not -1, the
     * constructor treats the colour arguments as resource ids and resolves them through the
     * application context when the enum is first used. The -1 kinds carry literal ARGB values.
     */
    public enum GraphKind
    {
        KMH(ColorIds.speedLine, ColorIds.speedFill, 255),
        RPM(ColorIds.rpmLine, ColorIds.rpmFill, 12000),
        STRECKE(ColorIds.distanceLine, ColorIds.distanceFill, 10000),
        ACC(ColorIds.accLine, ColorIds.accFill, 10),
        CUBES(0xff555555, 0x33555555, -1),
        TOPBAR(0xff121212, 0xff999999, -1),
        X_AXIS(0xff888888, 0xffcccccc, -1);

        public int lineColor;
        public int fillColor;
        /**
         * Holds the max argument, which is -1 for the kinds that are not data curves.
         */
        public int rawColors;

        GraphKind(int lineColor, int fillColor, int max)
        {
            if (max != -1)
            {
                this.lineColor = BaseApplication.getAppContext().getResources().getColor(lineColor);
                this.fillColor = BaseApplication.getAppContext().getResources().getColor(fillColor);
            }
            else
            {
                this.lineColor = lineColor;
                this.fillColor = fillColor;
            }
            rawColors = max;
        }
    }
}
