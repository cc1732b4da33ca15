/*
 * Clock face limited to the left half. The arc runs from −110° to +27° around the given center
 * angle, the canvas is clipped past the matching x position, and the tick count follows the face
 * type.
 */
package dial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.clock.AnimatedGauge;
import app.clock.ClockFace;
import app.clock.FaceStyle;

/**
 * left half clock face
 */
public class LeftHalfDial extends ClockFace
{
    // cover right part by 27 degrees
    final int startAngle2 = 27;

    public LeftHalfDial(Context context, final FaceStyle style, final Rect bounds, final AnimatedGauge gauge) {
        super(context, style, bounds, gauge, 90);
    }

    /**
     * Hides everything right of centerX·(1 + sin 27°) ≈ 1.454·centerX.
     */
    @Override
    public void drawOverlay(Canvas canvas, Rect bounds) {
        // center x-cord + x distance for the angle
        canvas.clipRect(new Rect(bounds.left, bounds.top, (int) (bounds.centerX() * (1 + Math.sin(Math.toRadians(startAngle2)))), bounds.bottom));
    }

    @Override
    public void setTickCount(final FaceType type) {
        // Unknown face types fall through the default label into the drei_acht case and get 20
        // ticks.
        switch (type) {
            default:
            case drei_acht:
                tickCount = 20;
                break;
            case vier_acht:
                tickCount = 25;
                break;
            case zwei_acht:
                tickCount = 15;
                break;
        }
    }

    @Override
    public void setCenterAngle(float angle)
    {
        startAngle = -110 + angle;
        endAngle = startAngle2 + angle;
        // The sweep is always 137°, e.g. angle 0 gives an arc from −110 to 27.
        sweep = endAngle - startAngle;
    }
}
