/*
 * Draws the elapsed time and a distance readout right-aligned at the top right, and a title
 * left-aligned at the top left. update turns milliseconds and a distance into strings, and
 * drawLabels paints them with one shared paint.
 */
package app.gauge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import app.application.BaseApplication;

import java.text.DecimalFormat;

public class TimeDisplay extends GaugeBase {
    /**
     * The "00" pattern pads to two digits, so 5 prints as "05".
     */
    public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

    private String elapsedText = "";
    private String valueText = "";
    private String titleText = "";
    /**
     * This is the inherited valuePaint object itself, not a copy, so the shadow and alignment set
     * here change that paint.
     */
    private Paint textPaint = valuePaint;

    private int rightX;
    private int leftX;
    private int topY;
    private int bottomY;

    public TimeDisplay(int width, int height, String displayName) {
        super(width, height);
        textPaint.setShadowLayer(2f, 0, 0, Color.BLACK);

        rightX = (int)(screenWidth * 0.99f);
        leftX = (int)(screenWidth * 0.01f);
        topY = (int)(screenHeight * 0.07f);
        bottomY = (int)(screenHeight * 0.14f);

        titleText = displayName;
    }

    /**
     * The distance unit is chosen by the profile for each value, so the unit text can change as
     * the distance grows.
     */
    public void update(long elapsed, int convertedDist) {
        elapsedText = formatDuration(elapsed);

        valueText = BaseApplication.getVehicleProfile().distance.formatDistance(convertedDist)
                + " " + BaseApplication.getVehicleProfile().distance.getDistanceUnit(convertedDist);
    }

    /**
     * Whole seconds, cut toward zero: 3725000 ms gives "1h 02min", 125000 gives "2min 05s", 59999
     * gives "59 s". Negative input lands in the last branch.
     */
    private String formatDuration(long elapsed) {
        String display;
        long seconds = elapsed/1000;
        if(seconds>=3600)
            display = Long.toString(seconds / 3600) + "h " + twoDigitFormat.format((seconds % 3600)/60) + "min";
        else if(seconds >= 60)
            display = Long.toString(seconds / 60) + "min " + twoDigitFormat.format(seconds % 60) + "s";
        else
            display = Long.toString(seconds) + " s";
        return display;
    }

    /**
     * Alignment is set before each group because one paint serves both sides.
     */
    public void drawLabels(Canvas canvas) {
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(elapsedText, rightX, topY, textPaint);
        canvas.drawText(valueText, rightX, bottomY, textPaint);

        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(titleText, leftX, topY, textPaint);
    }
}
