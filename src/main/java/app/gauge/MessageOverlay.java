/*
 * Draws a large right-aligned figure with a small left-aligned label beside it. Normally this is
 * the live value and its unit from the vehicle profile's altitude formatter. For a while after
 * show it is instead three lines that describe a Maximum. show sets alpha to 250 and posts a
 * message for 4000 ms later. The handler then lowers alpha by 50 every 100 ms and, at zero, clears
 * the lines and goes back to the live value. The handler uses the Looper of the thread that builds
 * the overlay, so that thread needs one.
 */
package app.gauge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import app.application.BaseApplication;
import app.maxima.Maximum;
import app.overlay.Colors;

public class MessageOverlay extends GaugeBase {
    /**
     * Alpha used while fading; from 250 it steps to 200, 150, 100 and 50, and the fifth step
     * reaches 0 and ends the message.
     */
    int fadeLevel = 0;
    String line1, line2, line3;
    final Paint textPaint;
    private final Paint plainPaint;
    private final float largeTextSize;
    private final float smallTextSize;
    private final Point anchor;
    /**
     * Chooses between the message lines and the live value in drawInfo.
     */
    boolean active = false;
    private float value;

    public MessageOverlay(int width, int height) {
        super(width, height);
        line1 = "";
        line2 = "";
        line3 = "";
        textPaint = new Paint(titlePaint);
        textPaint.setColor(BaseApplication.getAppContext().getResources().getColor(Colors.primary));
        plainPaint = new Paint(titlePaint);
        plainPaint.setShadowLayer(5, 0, 0, Color.BLACK);
        largeTextSize = screenHeight * 0.15f;
        smallTextSize = screenHeight * 0.05f;
        // Large text is right-aligned to end padding left of the anchor; small text starts at the
        // anchor, and line3 is centred one large-text height above it.
        anchor = new Point((int)(screenWidth * 0.55f), (int)(screenHeight * 0.305f));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(textPaint == null)
                return;
            // The first delayed message removes the shadow that show added, so the fade runs
            // without one.
            textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            // Once fadeLevel is 0, further messages do nothing.
            if(fadeLevel > 0) {
                fadeLevel -= 50;
                if(fadeLevel <= 0) {
                    active = false;
                    textPaint.setAlpha(0);
                    line1 = "";
                    line2 = "";
                    line3 = "";
                } else {
                    textPaint.setAlpha(fadeLevel);
                    sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    void show(Maximum m) {
        // Cancels a pending hold or fade, so a new maximum restarts the full four seconds at full
        // alpha.
        handler.removeMessages(0);
        textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        fadeLevel = 250;
        textPaint.setAlpha(fadeLevel);
        active = true;
        line1 = m.getValueString();
        line2 = m.getSubtitle();
        line3 = m.getTitle();
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    public void drawInfo(Canvas canvas)
    {
        if(active) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setTextSize(largeTextSize);
            canvas.drawText(line1, anchor.x - padding, anchor.y, textPaint);
        } else {
            plainPaint.setTextAlign(Paint.Align.RIGHT);
            plainPaint.setTextSize(largeTextSize);
            // Unlike textPaint, plainPaint keeps a fixed shadow and is never faded.
            canvas.drawText(BaseApplication.getVehicleProfile().altitude.formatValue(value), anchor.x - padding, anchor.y, plainPaint);
        }
        if(active) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(smallTextSize);
            canvas.drawText(line2, anchor.x, anchor.y, textPaint);

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(smallTextSize);
            canvas.drawText(line3, centerX, anchor.y - largeTextSize, textPaint);
        } else {
            plainPaint.setTextAlign(Paint.Align.LEFT);
            plainPaint.setTextSize(smallTextSize);
            canvas.drawText(BaseApplication.getVehicleProfile().altitude.getUnit(), anchor.x, anchor.y, plainPaint);
        }
    }

    /**
     * Only stored; it shows on the next draw while no message is active.
     */
    public void setValue(float altitude) {
        value = altitude;
    }

}
