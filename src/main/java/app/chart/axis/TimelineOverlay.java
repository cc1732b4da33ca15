/*
 * Draws a timeline panel along the bottom of a map view and handles its touches. The panel shows
 * up to three measurement traces of a recorded trip, the header buttons that switch each trace on
 * or off, and readouts for the cursor position. Geometry and a cached grid bitmap are built once
 * in the constructor. draw() then layers the bitmap, the traces with their handles and labels, and
 * the controls, in that order. Dragging inside the graph moves the shared TrackCursor and
 * recentres the map; a tap toggles a trace, opens its selection menu or cycles the zoom.
 * Preference listeners null an axis so that the next draw rebuilds it.
 */
package app.chart.axis;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.valdatia.trackdrive.TDMapView;

import java.util.concurrent.TimeUnit;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.map.MapController;
import app.overlay.Colors;
import app.overlay.DashPainter;
import app.overlay.MapModes;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.ui.DisplayInfo;
import overlay.TouchOverlay;

public class TimelineOverlay extends TouchOverlay implements PrefValue.ChangeListener {

    /**
     * These flags drive both which traces draw() renders and whether each header button is shown
     * active; taps in onTouchUp flip them.
     */
    private boolean firstVisible, secondVisible, thirdVisible;

    Paint firstPaint, secondPaint, thirdPaint, handlePaint, blackPaint, textPaint;

    TripRecorder trackData;
    TDMapView mapView;
    MapController controller;
    TrackCursor cursor;
    /**
     * scaleRect is the dark band behind the whole timeline. graphRect is the plotting area inside
     * it, and every trace is clipped to it.
     */
    Rect scaleRect, graphRect;
    Bitmap gridBitmap;

    ChartAxis firstAxis;
    ChartAxis secondAxis;
    ChartAxis thirdAxis;

    /**
     * Label baselines for whichever series owns the left or right side when fewer than three
     * traces are shown.
     */
    Point[] leftAnchors = new Point[3]; // top, middle, bottom
    Point[] rightAnchors = new Point[3]; // top, middle, bottom

    /**
     * Only ever 1, 2 or 4, as cycled by cycleZoom; it divides drag distance in onTouchMove and is
     * passed to each trace.
     */
    private int zoomLevel;

    /**
     * Gesture state: downX/downY mark where the touch began, lastX is the previous drag x, and
     * moved marks a drag past touchSlop, which cancels tap handling.
     */
    float touchSlop;
    int downX, downY, lastX;
    boolean pressed, moved;

    private Rect firstButton, secondButton, thirdButton, headerRect;

    /**
     * Shared by formatTime and formatTotal; each resets its length first, and toString returns a
     * new String, so the two results do not overwrite each other.
     */
    private final StringBuilder textBuilder = new StringBuilder();

    public TimelineOverlay(TripRecorder recorderData, TrackCursor trackCursor, MapController controller,
                           TDMapView mapView) {
        super();
        this.firstVisible = true;
        this.secondVisible = true;
        this.thirdVisible = false;
        this.zoomLevel = 1;

        this.firstPaint = new Paint();
        this.secondPaint = new Paint();
        this.thirdPaint = new Paint();
        this.handlePaint = new Paint();
        this.blackPaint = new Paint();
        this.touchSlop = 10;
        this.pressed = this.moved = false;

        this.trackData = recorderData;
        this.controller = controller;
        this.mapView = mapView;

        this.cursor = trackCursor;

        Resources res = BaseApplication.getAppContext().getResources();

        // Replaces the fixed 10 set above; for example a screen height of 1080 gives a slop of 27
        // px.
        touchSlop = DashPainter.screenHeight * 0.025f;

        // attributes for selected measurement
        firstPaint.setStyle(Paint.Style.STROKE);
        // Keeps the strokes at least 2 px wide on narrow screens.
        firstPaint.setStrokeWidth(Math.max(DashPainter.screenWidth * 0.003f, 2));
        firstPaint.setAntiAlias(true);

        // set() copies style, width and antialiasing, so the three series differ only in the
        // colours assigned next.
        secondPaint.set(firstPaint);
        thirdPaint.set(firstPaint);

        this.firstPaint.setColor(res.getColor(Colors.firstSeries));
        this.secondPaint.setColor(res.getColor(Colors.secondSeries));
        this.thirdPaint.setColor(res.getColor(Colors.thirdSeries));
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAlpha(200);

        // A private copy, so the alignment changes in drawControls do not alter the shared label
        // paint.
        textPaint = new Paint(DashPainter.labelTextPaint);

        // geometry - with rects
        scaleRect = new Rect(0, Math.round(DisplayInfo.getShortSide() * 0.58f), DisplayInfo.getLongSide(), DisplayInfo.getShortSide());
        // For a 1920×1080 display this gives left 134, top 680, right 1786 and bottom 1058, with
        // scaleRect starting at y 626.
        graphRect = new Rect(Math.round(DisplayInfo.getLongSide() * 0.07f), Math.round(DisplayInfo.getShortSide() * 0.63f),
                Math.round(DisplayInfo.getLongSide() * 0.93f), Math.round(DisplayInfo.getShortSide() * 0.98f));

        // Centres the left labels in the margin between scaleRect and graphRect; with the numbers
        // above, that is x 67.
        int xLeft = Math.round((graphRect.left - scaleRect.left) * 0.5f);
        // ascent() is negative, so subtracting it moves the baseline down until the text top lines
        // up with the graph top.
        leftAnchors[0] = new Point(xLeft, (int) (graphRect.top - textPaint.ascent() * 1.1f));
        // descent() is positive, so the bottom label is raised enough to keep its descenders
        // inside the graph.
        leftAnchors[2] = new Point(xLeft, (int) (graphRect.bottom - textPaint.descent() * 1.1f));
        leftAnchors[1] = new Point(xLeft, (int) ((leftAnchors[2].y + leftAnchors[0].y) * 0.5f));

        // Centres the right labels in the right margin; with the numbers above, that is (1920 +
        // 1786) / 2 = 1853.
        int xRight = Math.round((scaleRect.right + graphRect.right) * 0.5f);
        rightAnchors[0] = new Point(xRight, leftAnchors[0].y);
        rightAnchors[1] = new Point(xRight, leftAnchors[1].y);
        rightAnchors[2] = new Point(xRight, leftAnchors[2].y);

        // buttons for first, second, third measurement
        firstButton = new Rect(DisplayInfo.getLongSide() * 0, 0, (int) (DisplayInfo.getLongSide() * 0.33f),
                (int) (DashPainter.screenWidth * 0.1f));
        // The header is split into thirds of the long side; for a long side of 1000 the buttons
        // span 0–330, 330–670 and 670–1000.
        secondButton = new Rect((int) (DisplayInfo.getLongSide() * 0.33f), 0, (int) (DisplayInfo.getLongSide() * 0.67f),
                (int) (DashPainter.screenWidth * 0.1f));
        thirdButton = new Rect((int) (DisplayInfo.getLongSide() * 0.67f), 0, (int) (DisplayInfo.getLongSide() * 1f),
                (int) (DashPainter.screenWidth * 0.1f));
        headerRect = new Rect(0, 0, (int) (DisplayInfo.getLongSide() * 1f), (int) (DashPainter.screenWidth * 0.1f));

        firstAxis = new ScaledValueAxis(graphRect, recorderData, recorderData.getStatus() - 1, recorderData.maximaTracker.maxSpeed);
        secondAxis = new ScaledValueAxis(graphRect, recorderData, recorderData.getStatus() - 1, recorderData.maximaTracker.maxSpeed);
        thirdAxis = new ScaledValueAxis(graphRect, recorderData, recorderData.getStatus() - 1, recorderData.maximaTracker.maxSpeed);

        // Must run after the rects and blackPaint are set up, because the bitmap is drawn from
        // them.
        gridBitmap = createGridBitmap();

        PrefValue.IntPref profileW1Pref = PrefRegistry.TdPrefs.profileW1;
        firstAxis = createPanel(profileW1Pref.getValue());

        PrefValue.IntPref profileW2Pref = PrefRegistry.TdPrefs.profileW2;
        secondAxis = createPanel(profileW2Pref.getValue());

        PrefValue.IntPref profileW3Pref = PrefRegistry.TdPrefs.profileW3;
        thirdAxis = createPanel(profileW3Pref.getValue());

        // These registrations must be undone by dispose(), otherwise onChanged keeps firing on a
        // discarded overlay.
        profileW1Pref.addListener(this);
        profileW2Pref.addListener(this);
        profileW3Pref.addListener(this);
    }

    /**
     * Renders the static background once into a full-screen bitmap so that draw() can blit it each
     * frame instead of redrawing the grid.
     */
    private Bitmap createGridBitmap() {
        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setAlpha(60);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);

        // Sized to the whole display so the bitmap can be drawn at 0,0 with screen coordinates
        // unchanged.
        Bitmap bm = Bitmap.createBitmap(DisplayInfo.getLongSide(), DisplayInfo.getShortSide(), Bitmap.Config.ARGB_8888);
        Canvas bmCanvas = new Canvas(bm);

        // draw background of timeline
        bmCanvas.drawRect(scaleRect, blackPaint);
        bmCanvas.drawRect(headerRect, blackPaint);

        // Divides graphRect into 40 columns and 10 rows; the loops below start at 1 and stop
        // before the count, so only inner lines are drawn and the graph edges are left for the
        // handles and baseline.
        float xSpacing = graphRect.width() / 40f;
        float ySpacing = graphRect.height() / 10f;

        // draw grid (40 x 10 cells)
        for (int k = 1; k < 40; k++) {
            // Each vertical line is offset from graphRect.left, because the bitmap uses screen
            // coordinates.
            bmCanvas.drawLine(xSpacing * k + graphRect.left, graphRect.top, xSpacing * k + graphRect.left, graphRect.bottom,
                    gridPaint);
        }

        for (int k = 1; k < 10; k++) {
            bmCanvas.drawLine(graphRect.left, graphRect.bottom - ySpacing * k, graphRect.right, graphRect.bottom - ySpacing * k,
                    gridPaint);
        }

        // draw line at 50 %
        bmCanvas.drawLine(graphRect.left, graphRect.bottom - ySpacing * 5, graphRect.right, graphRect.bottom - ySpacing * 5,
                gridPaint);

        // Painted after the grid, over the black header fill, so the header takes its own
        // background.
        bmCanvas.drawRect(headerRect, DashPainter.headerBackgroundPaint);
        // Dividers at the left edges of the second and third buttons separate the three header
        // sections.
        bmCanvas.drawLine(secondButton.left, 0, secondButton.left, secondButton.bottom, DashPainter.dividerPaint);
        bmCanvas.drawLine(thirdButton.left, 0, thirdButton.left, thirdButton.bottom, DashPainter.dividerPaint);

        return bm;
    }

    /**
     * Draws a 4 px bar up the left edge of the graph, with short ticks at the top and at the
     * vertical centre, in the series colour.
     */
    private void drawLeftHandle(Canvas canvas, Paint seriesPaint) {
        // handle for the selected mode
        handlePaint.setColor(seriesPaint.getColor());
        canvas.drawRect(graphRect.left - 1, graphRect.top, graphRect.left + 3, graphRect.bottom, handlePaint);
        canvas.drawRect(graphRect.left - 1, graphRect.top, graphRect.left + 10, graphRect.top + 4, handlePaint);
        canvas.drawRect(graphRect.left - 1, graphRect.centerY() - 2, graphRect.left + 10, graphRect.centerY() + 2,
                handlePaint);
    }

    /**
     * Mirror of drawLeftHandle on the right edge; the ticks extend 10 px inward from
     * graphRect.right.
     */
    private void drawRightHandle(Canvas canvas, Paint seriesPaint) {
        // handle for the selected mode
        handlePaint.setColor(seriesPaint.getColor());
        canvas.drawRect(graphRect.right - 2, graphRect.top, graphRect.right + 3, graphRect.bottom, handlePaint);
        canvas.drawRect(graphRect.right - 10, graphRect.top, graphRect.right + 3, graphRect.top + 4, handlePaint);
        canvas.drawRect(graphRect.right - 10, graphRect.centerY() - 2, graphRect.right + 3, graphRect.centerY() + 2,
                handlePaint);
    }

    /**
     * Clips to graphRect and shifts the origin by graphRect.left only, so the trace sees x
     * measured from the graph edge while y stays in screen coordinates.
     */
    private void drawPanel(Canvas canvas, ChartAxis panel, Paint seriesPaint) {
        canvas.save();
        canvas.clipRect(graphRect);
        canvas.translate(graphRect.left, 0);

        // The trace is drawn around the shared cursor index at the current zoom, so every visible
        // series scrolls together.
        panel.drawTrace(canvas, cursor.getIndex(), zoomLevel, seriesPaint);

        // Restoring undoes the clip and translation; without it the labels and controls drawn
        // later would be cut off to the graph area.
        canvas.restore();
    }

    /**
     * fourthLabel goes just above the graph's top-left corner, and the other three go at the top,
     * middle and bottom anchors.
     */
    private void drawLeftLabels(Canvas canvas, ChartAxis panel) {
        // mode
        canvas.drawText(panel.fourthLabel, graphRect.left, graphRect.top - textPaint.descent() * 1.1f, textPaint);

        // labels
        canvas.drawText(panel.firstLabel, leftAnchors[0].x, leftAnchors[0].y, textPaint);
        canvas.drawText(panel.secondLabel, leftAnchors[1].x, leftAnchors[1].y, textPaint);
        canvas.drawText(panel.thirdLabel, leftAnchors[2].x, leftAnchors[2].y, textPaint);
    }

    /**
     * Same layout as drawLeftLabels, anchored at the graph's right edge and the right margin.
     */
    private void drawRightLabels(Canvas canvas, ChartAxis panel) {

        // mode
        canvas.drawText(panel.fourthLabel, graphRect.right, graphRect.top - textPaint.descent() * 1.1f, textPaint);

        // labels
        canvas.drawText(panel.firstLabel, rightAnchors[0].x, rightAnchors[0].y, textPaint);
        canvas.drawText(panel.secondLabel, rightAnchors[1].x, rightAnchors[1].y, textPaint);
        canvas.drawText(panel.thirdLabel, rightAnchors[2].x, rightAnchors[2].y, textPaint);
    }

    /**
     * Draws the readouts, the zoom text, the three header buttons and the cursor marker on top of
     * the traces.
     */
    private void drawControls(Canvas canvas) {
        // top labels
        float topBaseline = graphRect.top - textPaint.descent() * 1.1f;
        // Offsets are fractions of one button's width, so every button uses the same internal
        // layout; textBaseline sits at three quarters of the header height.
        float iconLeft = firstButton.width() * 0.11f;
        float iconTop = firstButton.height() * 0.05f;
        float textLeft = firstButton.width() * 0.22f;
        float labelLeft = firstButton.width() * 0.24f;
        float textBaseline = headerRect.height() * 0.75f;

        // elapsed time and total
        Paint.Align originalAlign = textPaint.getTextAlign();
        // The time is right-aligned and the total left-aligned at the same centre x, so the two
        // meet at the middle; the padding spaces added in the format methods keep them apart.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(formatTime(trackData), scaleRect.centerX(), topBaseline,
                textPaint);

        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(formatTotal(trackData), scaleRect.centerX(), topBaseline,
                textPaint);
        // Restores the alignment that the labels drawn later expect.
        textPaint.setTextAlign(originalAlign);

        // zoom
        canvas.drawText(new StringBuilder().append("Zoom: ").append(zoomLevel).append("x").toString(),
                graphRect.centerX() / 2f, topBaseline, textPaint);

        // measurements and buttons
        if (firstVisible) {
            // The value at the cursor is shown whether or not the series is visible; only the
            // value paint and the icon change with the flag.
            canvas.drawText(firstAxis.formatLabel(cursor.getIndex()), firstButton.centerX() + textLeft, textBaseline,
                    DashPainter.activeValuePaint);
            canvas.drawText(firstAxis.fourthLabel, firstButton.centerX() + labelLeft, textBaseline, DashPainter.unitPaint);
            canvas.drawBitmap(DashPainter.firstActiveIcon, firstButton.left + iconLeft, firstButton.top + iconTop, null);
        } else {
            canvas.drawText(firstAxis.formatLabel(cursor.getIndex()), firstButton.centerX() + textLeft, textBaseline,
                    DashPainter.inactiveValuePaint);
            canvas.drawText(firstAxis.fourthLabel, firstButton.centerX() + labelLeft, textBaseline, DashPainter.unitPaint);
            canvas.drawBitmap(DashPainter.inactiveIcon, firstButton.left + iconLeft, firstButton.top + iconTop, null);
        }

        if (secondVisible) {
            canvas.drawText(secondAxis.formatLabel(cursor.getIndex()), secondButton.centerX() + textLeft, textBaseline,
                    DashPainter.activeValuePaint);
            canvas.drawText(secondAxis.fourthLabel, secondButton.centerX() + labelLeft, textBaseline, DashPainter.unitPaint);
            canvas.drawBitmap(DashPainter.secondActiveIcon, secondButton.left + iconLeft, secondButton.top + iconTop, null);
        } else {
            canvas.drawText(secondAxis.formatLabel(cursor.getIndex()), secondButton.centerX() + textLeft, textBaseline,
                    DashPainter.inactiveValuePaint);
            canvas.drawText(secondAxis.fourthLabel, secondButton.centerX() + labelLeft, textBaseline, DashPainter.unitPaint);
            canvas.drawBitmap(DashPainter.inactiveIcon, secondButton.left + iconLeft, secondButton.top + iconTop, null);
        }

        if (thirdVisible) {
            canvas.drawText(thirdAxis.formatLabel(cursor.getIndex()), thirdButton.centerX() + textLeft, textBaseline,
                    DashPainter.activeValuePaint);
            canvas.drawText(thirdAxis.fourthLabel, thirdButton.centerX() + labelLeft, textBaseline, DashPainter.unitPaint);
            canvas.drawBitmap(DashPainter.thirdActiveIcon, thirdButton.left + iconLeft, thirdButton.top + iconTop, null);
        } else {
            canvas.drawText(thirdAxis.formatLabel(cursor.getIndex()), thirdButton.centerX() + textLeft, textBaseline,
                    DashPainter.inactiveValuePaint);
            canvas.drawText(thirdAxis.fourthLabel, thirdButton.centerX() + labelLeft, textBaseline, DashPainter.unitPaint);
            canvas.drawBitmap(DashPainter.inactiveIcon, thirdButton.left + iconLeft, thirdButton.top + iconTop, null);
        }

        // marker for current position
        canvas.drawLine(graphRect.left - 1, graphRect.bottom, graphRect.right + 3, graphRect.bottom,
                DashPainter.baselinePaint);
        // The vertical line at the graph centre marks the current cursor position; the marker
        // bitmap is centred on it at the top of scaleRect.
        canvas.drawLine(graphRect.centerX(), graphRect.top, graphRect.centerX(), graphRect.bottom,
                DashPainter.cursorLinePaint);
        canvas.drawBitmap(DashPainter.positionMarker, graphRect.centerX() - DashPainter.positionMarker.getWidth() / 2f + 1,
                scaleRect.top, null);
    }

    /**
     * Adds up altitudes[0] through altitudes[index - 1] and formats the sum with the vehicle
     * profile's distance formatter and unit. An index of 0 gives 0. The three leading spaces
     * separate it from the time text.
     */
    private String formatTotal(TripRecorder recorderData) {
        int index = cursor.getIndex();
        float text = 0;
        textBuilder.setLength(0);
        textBuilder.append("   ");
        for (int k = 0; k < index; k++) {
            text += recorderData.altitudes[k];
        }
        textBuilder.append(BaseApplication.getVehicleProfile().distance.formatValue(text));
        textBuilder.append(BaseApplication.getVehicleProfile().distance.getUnit(text));
        return textBuilder.toString();
    }

    /**
     * Builds the time since the first sample. Examples: 3725 s gives "1 h 2 min   ", 125 s gives
     * "2 min 05 s" plus spaces, and 42 s gives "42 s" plus spaces.
     */
    private String formatTime(TripRecorder recorderData) {
        int index = cursor.getIndex();
        // Timestamps are in milliseconds; converting to whole seconds truncates any fraction.
        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(recorderData.timestamps[index] - recorderData.timestamps[0]);
        textBuilder.setLength(0);
        // At an hour or more, seconds are dropped and only hours and minutes are shown.
        if (diffInSeconds >= 60 * 60) {
            textBuilder.append(Long.toString(diffInSeconds / 3600)).append(" h ")
                    .append(Long.toString((diffInSeconds % 3600) / 60)).append(" min   ");
        } else if (diffInSeconds >= 60) {
            long modulo = diffInSeconds % 60;
            // Pads single-digit seconds with a zero so the width stays steady while scrubbing.
            if ((int) modulo < 10) {
                textBuilder.append(Long.toString(diffInSeconds / 60)).append(" min 0")
                        .append(Long.toString(modulo)).append(" s   ");
            } else {
                textBuilder.append(Long.toString(diffInSeconds / 60)).append(" min ").append(Long.toString(modulo))
                        .append(" s   ");
            }
        } else {
            textBuilder.append(Long.toString(diffInSeconds)).append(" s   ");
        }

        return textBuilder.toString();
    }

    /**
     * Cycles 1 → 2 → 4 → 1; any other value is left unchanged.
     */
    private void cycleZoom() {
        switch (zoomLevel) {
            case 1:
                zoomLevel = 2;
                break;

            case 2:
                zoomLevel = 4;
                break;

            case 4:
                zoomLevel = 1;
                break;
        }
    }

    /**
     * Rebuilds any axis nulled by onChanged, then draws traces in first, second, third order, so
     * later series paint over earlier ones, and draws the controls last.
     */
    @Override
    public void draw(Canvas canvas) {

        if (gridBitmap != null) {
            canvas.drawBitmap(gridBitmap, 0, 0, null);
        }

        // A preference change sets the axis to null, so it is rebuilt here from the current
        // preference value before use.
        if (firstAxis == null) {
            PrefValue.IntPref profileW1Pref = PrefRegistry.TdPrefs.profileW1;
            firstAxis = createPanel(profileW1Pref.getValue());
        }

        if (secondAxis == null) {
            PrefValue.IntPref profileW2Pref = PrefRegistry.TdPrefs.profileW2;
            secondAxis = createPanel(profileW2Pref.getValue());
        }

        if (thirdAxis == null) {
            PrefValue.IntPref profileW3Pref = PrefRegistry.TdPrefs.profileW3;
            thirdAxis = createPanel(profileW3Pref.getValue());
        }

        // True unless all three traces are shown; when all three are on, no handles or side labels
        // are drawn because there is room for only two sides.
        boolean isAlone = !(firstVisible && secondVisible && thirdVisible);

        // The first visible series takes the left side, and a later one takes the right side only
        // if an earlier one is visible. With only the second and third on, for example, the second
        // goes left and the third goes right.
        if (firstVisible) {
            if (isAlone) {
                drawLeftHandle(canvas, firstPaint);
                drawLeftLabels(canvas, firstAxis);
            }
            drawPanel(canvas, firstAxis, firstPaint);
        }

        if (secondVisible) {
            if (isAlone) {
                if (firstVisible) {
                    drawRightHandle(canvas, secondPaint);
                    drawRightLabels(canvas, secondAxis);
                } else {
                    drawLeftHandle(canvas, secondPaint);
                    drawLeftLabels(canvas, secondAxis);
                }
            }
            drawPanel(canvas, secondAxis, secondPaint);
        }

        if (thirdVisible) {
            if (isAlone) {
                if (firstVisible || secondVisible) {
                    drawRightHandle(canvas, thirdPaint);
                    drawRightLabels(canvas, thirdAxis);
                } else {
                    drawLeftHandle(canvas, thirdPaint);
                    drawLeftLabels(canvas, thirdAxis);
                }
            }
            drawPanel(canvas, thirdAxis, thirdPaint); // draw third measurement
        }

        // Drawn last so the header, readouts and cursor line stay above every trace.
        drawControls(canvas);
    }

    /**
     * Starts a gesture and claims it only if it begins on a header button or in the graph; other
     * touches fall through to other handlers.
     */
    @Override
    public boolean onTouchDown(int screenX, int screenY) {
        downX = lastX = screenX;
        downY = screenY;
        moved = false;

        if (firstButton.contains(screenX, screenY)) {
            pressed = true;
            return true;
        } else if (secondButton.contains(screenX, screenY)) {
            pressed = true;
            return true;
        } else if (thirdButton.contains(screenX, screenY)) {
            pressed = true;
            return true;
        } else if (graphRect.contains(screenX, screenY)) {
            pressed = true;
            return true;
        }
        return false;
    }

    /**
     * Ignores moves from gestures this overlay did not claim.
     */
    @Override
    public void onTouchMove(int screenX, int screenY) {
        if (!pressed) return;

        // The drag is applied only while the finger stays inside the graph, but lastX is updated
        // only here, so re-entering the graph measures from the last point seen inside it.
        if (graphRect.contains(screenX, screenY)) {
            int delta = lastX - screenX;
            // Dragging left gives a positive delta and moves the cursor forward. For example, 40
            // px at zoom 2 moves it 40 / 2 / 2 = 10 samples; 3 px at zoom 4 rounds to 0.
            cursor.move(Math.round(delta / (float) zoomLevel / 2f));
            lastX = screenX;
            // Keeps the map following the cursor after each step.
            mapView.centerOnFposOffset();
        }
        // Manhattan distance from the touch-down point; once it exceeds the slop, the gesture
        // counts as a drag and onTouchUp ignores it.
        if (Math.abs(screenX - downX) + Math.abs(screenY - downY) > touchSlop) moved = true;
    }

    @Override
    public boolean onTouchUp(int screenX, int screenY) {
        // Drags and gestures not started on this overlay are not treated as taps.
        if (!pressed || moved) return false;

        if (firstButton.contains(screenX, screenY)) {
            // Each button is split at its centre: the right half opens that series' selection menu
            // and the left half toggles its visibility.
            if (screenX > firstButton.centerX()) {
                controller.openMenu(MapModes.selectProfileW1);
            } else {
                firstVisible = !firstVisible; // toggle visibility
            }
            pressed = false;
            return true;
        } else if (secondButton.contains(screenX, screenY)) {
            if (screenX > secondButton.centerX()) {
                controller.openMenu(MapModes.selectProfileW2);
            } else {
                secondVisible = !secondVisible; // toggle visibility
            }
            pressed = false;
            return true;
        } else if (thirdButton.contains(screenX, screenY)) {
            if (screenX > thirdButton.centerX()) {
                controller.openMenu(MapModes.selectProfileW3);
            } else {
                thirdVisible = !thirdVisible; // toggle visibility
            }
            pressed = false;
            return true;
        } else if (screenY > scaleRect.top) {
            // Any other tap below the top of scaleRect, including taps in the graph, changes the
            // zoom.
            cycleZoom();
            pressed = false;
            return true;
        }

        return false;
    }

    /**
     * Maps a profile preference number to an axis type; any value outside 2–11 falls back to the
     * scaled-value axis scaled by the recorded maximum speed.
     */
    ChartAxis createPanel(int profile) {
        // The axis covers samples up to the recorder's last index, status minus one.
        int lastIndex = trackData.getStatus() - 1;
        return switch (profile) {
            // The scale maximum is 8000 if the car's peak rpm is above 6000, and 6000 otherwise.
            case 2 -> new FormattedAxis(graphRect, trackData, lastIndex,
                    trackData.car.getPeakRpm() > 6000 ? 8000f : 6000f);
            case 3 -> new QuantityAxis(graphRect, trackData, lastIndex, trackData.car.getPower());
            case 4 -> new MagnitudeAxis(graphRect, trackData, lastIndex, 12);
            case 5 -> new PositiveDecibelAxis(graphRect, trackData, lastIndex, 12);
            case 6 -> new SignedAxis(graphRect, trackData, lastIndex, trackData.car.getTorque());
            case 7 -> new PercentAxis(graphRect, trackData, lastIndex, 100);
            case 8 -> new CoordinateAxis(graphRect, trackData, lastIndex, 0);
            case 9 -> new RangeAxis(graphRect, trackData, lastIndex, (float) trackData.routeStats.maxFuelFlow);
            case 10 -> new IntegerRangeAxis(graphRect, trackData, lastIndex, 0);
            case 11 -> new NegativeDecibelAxis(graphRect, trackData, lastIndex, 12);
            default ->
                    new ScaledValueAxis(graphRect, trackData, lastIndex, trackData.maximaTracker.maxSpeed);
        };
    }

    /**
     * Call once when the overlay is discarded. It frees the grid bitmap's pixels and detaches the
     * three preference listeners registered in the constructor.
     */
    public void dispose() {
        gridBitmap.recycle();
        PrefRegistry.TdPrefs.profileW1.removeListener(this);
        PrefRegistry.TdPrefs.profileW2.removeListener(this);
        PrefRegistry.TdPrefs.profileW3.removeListener(this);
    }

    @Override
    public void onChanged(PrefValue value) {
        // Identity checks against the three registered preferences; any other value is ignored.
        if (value == PrefRegistry.TdPrefs.profileW1) {
            // recreated on next draw
            firstAxis = null;
        } else if (value == PrefRegistry.TdPrefs.profileW2) {
            secondAxis = null;
        } else if (value == PrefRegistry.TdPrefs.profileW3) {
            thirdAxis = null;
        }
    }

}
