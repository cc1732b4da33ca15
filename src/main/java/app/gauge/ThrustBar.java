/*
 * Draws a bar centred just above rectTop in one of three states. In the thrust state it is full
 * with a fixed label. For a fraction of zero or more it is partly filled with positiveLabel. For a
 * negative fraction it is full in the reverse colours with negativeLabel. update sets the state
 * from a power percentage and a g value, and drawBar reads it. When built with visible false,
 * drawBar draws nothing.
 */
package app.gauge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import app.application.BaseApplication;
import app.overlay.ViewIds;

public class ThrustBar extends GaugeBase {
    final String positiveLabel, negativeLabel;
    private final Paint thrustPaint;
    private final Paint positivePaint;
    private final Paint reversePaint;
    private final Paint labelPaint2;
    private final Rect bounds;
    private final int barWidth;
    private final int labelInset;
    private float fraction;
    boolean showThrust = false;
    private boolean visible;

    public ThrustBar(int width, int height, boolean visible) {
        super(width, height);
        this.visible = visible;
        positivePaint = new Paint();
        thrustPaint = new Paint();
        reversePaint = new Paint();
        labelPaint2 = new Paint(labelPaint);
        labelPaint2.setColor(Color.LTGRAY);
        labelPaint2.setTextSize(screenHeight * 0.04f);
        // 20% of the screen width, centred on centerX, from 7% to 1% of the screen height above
        // rectTop.
        bounds = new Rect(
                (int)(centerX - screenWidth * 0.10f), (int)(rectTop - screenHeight * 0.07),
                (int)(centerX + screenWidth * 0.10f), (int)(rectTop - screenHeight * 0.01));
        barWidth = bounds.right - bounds.left;
        labelInset = (int)(screenHeight * 0.02);
        positivePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                0xFF87A400, 0xFF263A00, Shader.TileMode.CLAMP));
        reversePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                0xFFCD0000, 0xFF5B0000, Shader.TileMode.CLAMP));
        thrustPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                0xFFFFCC33, 0xFFCC9933, Shader.TileMode.CLAMP));
        // positiveLabel is read from resources only when visible; otherwise it stays empty.
        if(this.visible)
            positiveLabel = BaseApplication.getAppContext().getString(ViewIds.positiveLabel);
        else
            positiveLabel = "";
        negativeLabel = BaseApplication.getAppContext().getString(ViewIds.negativeLabel);
    }

    public void drawBar(Canvas canvas)
    {
        if(!visible)
            return;
        canvas.drawRect(bounds, shadowPaint);

        if(showThrust) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, thrustPaint);
            canvas.drawText("Schub", centerX, bounds.bottom - labelInset, labelPaint2);
        }
        else {
            // The fill width is barWidth times fraction: a 200 px bar at fraction 0.35 fills 70 px
            // from the left edge.
            if (fraction >= 0) {
                if(visible) {
                    canvas.drawRect(bounds.left, bounds.top, bounds.left + barWidth * fraction, bounds.bottom, positivePaint);
                    canvas.drawText(positiveLabel, centerX, bounds.bottom - labelInset, labelPaint2);
                }
            } else {
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, reversePaint);
                canvas.drawText(negativeLabel, centerX, bounds.bottom - labelInset, labelPaint2);
            }
        }
    }

    /**
     * A g value above -0.3 sets fraction to power / 100, so 35 gives 0.35. At -0.3 or below,
     * fraction becomes -1 and selects the reverse state whatever the power.
     */
    public void update(float power, float gForce, boolean thrust)
    {
        if(gForce > -0.3)
            fraction = power / 100;
        else
            fraction = -1;
        showThrust = thrust;
    }

}
